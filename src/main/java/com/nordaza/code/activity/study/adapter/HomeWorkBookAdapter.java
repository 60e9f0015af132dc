/*
 * Shows homework books two to a row: each row has a left and a right slot, and row r holds books
 * 2r and 2r+1. setBooks replaces the backing list and refreshes the view. bindView finds both slot
 * views of a row and hands them to bindBookPair. bindBookPair fills each slot from a holder that
 * is cached as a tag on the row view. A tapped slot reports its book index, not its row index, to
 * the BookClickListener. Each holder remembers the last photo path it loaded, so the image is
 * fetched only when the slot's photo changes.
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
import com.nordaza.code.model.BookDB.HomeWorkBookModel;
import com.nordaza.code.net.ImageLoading;
import com.nordaza.code.util.CheckUtil;
import com.nordaza.ktslib.R;

import java.util.ArrayList;
import java.util.List;

public class HomeWorkBookAdapter extends LoadingBaseAdapter{
    private BaseActivity activity=null;

    private BookClickListener clickListener=null;
    private ArrayList<HomeWorkBookModel> books=new ArrayList<>();
    public HomeWorkBookAdapter(BaseActivity activity,BookClickListener clickListener){
        this.activity=activity;
        this.clickListener=clickListener;
    }

    /**
     * Clears and refills the same list instead of swapping it, so a null or empty argument leaves
     * zero books and zero rows.
     */
    public void setBooks(List<HomeWorkBookModel> newbooks){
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
        // Visits at most two books and stops at the end of the list. With 5 books, row 2 starts at
        // bookPos 4, and bookPos 5 fails the size check, so only the left slot is bound.
        for (int bookPos = groupPos * 2; bookPos <= groupPos * 2 + 1 && bookPos < books.size(); bookPos++) {
            // When the book count is odd and this is the last book, the right slot has no book;
            // INVISIBLE keeps its space in the layout. The else branch shows the right slot again
            // on a recycled row view that last held the short final row.
            if(bookPos==books.size()-1&&books.size()%2==1){
                items[1].setVisibility(View.INVISIBLE);
            }else{
                items[1].setVisibility(View.VISIBLE);
            }
            HomeWorkBookHolder chooseBookHolder = null;
            // The tag key is the choose_book_item id plus the slot index 0 or 1, so each row view
            // carries two holders, one per slot, reused across binds.
            if (layout != null && (HomeWorkBookHolder) layout.getTag(R.id.choose_book_item + (bookPos%2)) != null) {
                chooseBookHolder = (HomeWorkBookHolder) layout.getTag(R.id.choose_book_item + (bookPos%2));
            } else {
                chooseBookHolder = new HomeWorkBookHolder();
                chooseBookHolder.image=(ImageView)items[bookPos%2].findViewById(R.id.choose_book_item_img);
                chooseBookHolder.container=(RelativeLayout)items[bookPos%2].findViewById(R.id.choose_book_item);
                chooseBookHolder.title=(TextView)items[bookPos%2].findViewById(R.id.choose_book_item_title);
                chooseBookHolder.container.setTag(bookPos);
                layout.setTag(R.id.choose_book_item + bookPos%2, chooseBookHolder);
            }
            // The row view may be recycled for another row, so the book index stored for the click
            // handler is reset on every bind, not only when the holder is created.
            chooseBookHolder.container.setTag(bookPos);
            chooseBookHolder.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The index read from the tag is the book's position in the list. For example,
                    // the right slot of row 3 reports 7.
                    if(!CheckUtil.isEmpty(clickListener)){
                        clickListener.onBookClick((Integer) v.getTag());
                    }
                }
            });
            // The image reloads whenever the book shown in this slot has a different photo than
            // the one last loaded into the holder.
            if(!CheckUtil.isEmpty(books.get(bookPos).photo)&&!books.get(bookPos).photo.equals(chooseBookHolder.photoUrl)){
                chooseBookHolder.photoUrl=books.get(bookPos).photo;
                // When the configured applicationId equals the string "16384", the photo value is
                // passed to the loader as it stands; otherwise it is prefixed with the configured
                // fileUrl.
                if("16384".compareTo(ServerConfig.getInstance().applicationId)==0){
                    ImageLoading.getInstance().downLoadImage(chooseBookHolder.image,
                    books.get(bookPos).photo, R.mipmap.default_book_img, 0);
                }else{
                    ImageLoading.getInstance().downLoadImage(chooseBookHolder.image,
                    ServerConfig.getInstance().fileUrl+ books.get(bookPos).photo, R.mipmap.default_book_img, 0);
                }

            }else if(CheckUtil.isEmpty(books.get(bookPos).photo)&&!CheckUtil.isEmpty(chooseBookHolder.photoUrl)){
                // Clearing the remembered path when a book has no photo makes a later book with a
                // photo always reload, and puts the default cover back in the slot.
                chooseBookHolder.photoUrl="";
                chooseBookHolder.image.setImageResource(R.mipmap.default_book_img);
            }
            // An empty name leaves whatever title text the slot already shows.
            if(!CheckUtil.isEmpty(books.get(bookPos).name)){
                chooseBookHolder.title.setText(books.get(bookPos).name);
            }
        }
    }

    @Override
    public int getCount() {
        // Rows are the book count divided by two, rounded up: 4 books give 2 rows, 5 give 3.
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

    /**
     * photoUrl holds the photo path last sent to the loader for this slot and starts empty. The
     * bind step compares against it to skip reloading an unchanged image.
     */
    public static class HomeWorkBookHolder {
        public TextView title=null;
        public ImageView image=null;
        public RelativeLayout container=null;
        public String photoUrl="";
    }
}
