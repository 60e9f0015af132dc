/*
 * Shows network books two to a row, a left and a right slot, where row r holds books 2r and 2r+1.
 * setBooks replaces the backing list and refreshes the view. bindView passes both slot views of a
 * row to bindBookPair, which fills each slot from a holder cached as a tag on the row view. A
 * tapped slot reports its book index to the BookClickListener. Unlike a cached-path approach, the
 * cover image is requested again on every bind of a book with a photo.
 */
package com.nordaza.code.activity.study.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nordaza.code.base.BaseActivity;
import com.nordaza.code.base.LoadingBaseAdapter;
import com.nordaza.code.debug.ServerConfig;
import com.nordaza.code.model.BookDB.NetBookModel;
import com.nordaza.code.net.ImageLoading;
import com.nordaza.code.util.CheckUtil;
import com.nordaza.ktslib.R;

import java.util.ArrayList;
import java.util.List;

public class NetBookAdapter extends LoadingBaseAdapter{
    private BaseActivity activity=null;

    private BookClickListener clickListener=null;
    private ArrayList<NetBookModel> books=new ArrayList<>();
    public NetBookAdapter(BaseActivity activity,BookClickListener clickListener){
        this.activity=activity;
        this.clickListener=clickListener;
    }

    /**
     * Refills the existing list in place; a null or empty argument leaves zero books and zero
     * rows.
     */
    public void setBooks(List<NetBookModel> newbooks){
        if(books==null){
            books=new ArrayList<>();
        }
        books.clear();
        if(!CheckUtil.isEmpty(newbooks)){
            books.addAll(newbooks);
        }
        notifyDataSetChanged();
    }
    @Override
    public View createView() {
        return  View.inflate(activity, R.layout.study_choosebook_adapter, null);
    }

    @Override
    public void bindView(int position, View view, ViewGroup viewGroup) {
        final View[] items={view.findViewById(R.id.book_left_item),view.findViewById(R.id.book_right_item)};
        bindBookPair(position,items,view);
    }


    //两个一组eg：01,23
    private void bindBookPair(int groupPos, View[] items, View layout) {
        // Binds the one or two books of this row and stops at the list end. With 3 books, row 1
        // covers only bookPos 2.
        for (int bookPos = groupPos * 2; bookPos <= groupPos * 2 + 1 && bookPos < books.size(); bookPos++) {
            // If the book count is odd, the lone last book leaves the right slot INVISIBLE so its
            // space is kept. Otherwise the slot is made visible again, since a recycled row view
            // may have hidden it.
            if(bookPos==books.size()-1&&books.size()%2==1){
                items[1].setVisibility(View.INVISIBLE);
            }else{
                items[1].setVisibility(View.VISIBLE);
            }
            ChooseBookHolder chooseBookHolder = null;
            // Holders are keyed by the choose_book_item id plus the slot index, so one row view
            // keeps a separate holder for its left and right slot.
            if (layout != null && (ChooseBookHolder) layout.getTag(R.id.choose_book_item + (bookPos%2)) != null) {
                chooseBookHolder = (ChooseBookHolder) layout.getTag(R.id.choose_book_item + (bookPos%2));
            } else {
                chooseBookHolder = new ChooseBookHolder();
                chooseBookHolder.image=(ImageView)items[bookPos%2].findViewById(R.id.choose_book_item_img);
                chooseBookHolder.container=(RelativeLayout)items[bookPos%2].findViewById(R.id.choose_book_item);
                chooseBookHolder.title=(TextView)items[bookPos%2].findViewById(R.id.choose_book_item_title);
                chooseBookHolder.container.setTag(bookPos);
                layout.setTag(R.id.choose_book_item + bookPos%2, chooseBookHolder);
            }
            // Refreshed on every bind because a recycled row view may now show different books;
            // the click handler reads this tag.
            chooseBookHolder.container.setTag(bookPos);
            chooseBookHolder.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(!CheckUtil.isEmpty(clickListener)){
                        // Passes the book's list index, not the row index. The left slot of row 2
                        // reports 4.
                        clickListener.onBookClick((Integer) v.getTag());
                    }
                }
            });
            // The photo value is always prefixed with the configured fileUrl. With an empty photo
            // the slot keeps whatever image it last showed.
            if(!CheckUtil.isEmpty(books.get(bookPos).photo)){
                ImageLoading.getInstance().downLoadImage(chooseBookHolder.image,
                        ServerConfig.getInstance().fileUrl+ books.get(bookPos).photo, R.mipmap.default_book_img, 0);
            }
            if(!CheckUtil.isEmpty(books.get(bookPos).name)){
                chooseBookHolder.title.setText(books.get(bookPos).name);
            }
        }
    }

    @Override
    public int getCount() {
        // Row count is half the book count rounded up, so 7 books give 4 rows.
        return  books.size()%2==0?books.size()/2:books.size()/2+1;
    }

    @Override
    public Object getItem(int i) {
        return i>books.size()?null:(i%2==0?books.get(i*2):books.get(i*2+1));
    }

    @Override
    public long getItemId(int i) {
        return i%2==0?i*2:i*2+1;
    }

    public static class ChooseBookHolder{
        public TextView title=null;
        public ImageView image=null;
        public RelativeLayout container=null;
    }
}
