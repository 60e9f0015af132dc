package com.nordaza.code.activity.study.adapter;

/**
 * 书籍点击类型回调
 */
public interface BookClickListener {

    /**
     * 书点击
     * 
     * @param pos 被点击书的序号
     */
    public void onBookClick(int pos);
}
