/*
 * List adapter for a bookshelf. setBooks replaces the adapter's own list of ReadBook rows.
 * bindView fills each inflated row with a cover, purchase badge, download marker, name, read
 * percentage, score and reader count. A row click reports its position to the OnBookClickListener,
 * read back from the row's tag.
 */
package com.nordaza.code.activity.read.bookshelf;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nordaza.code.activity.read.ReadActivity;
import com.nordaza.code.base.LoadingBaseAdapter;
import com.nordaza.code.debug.ServerConfig;
import com.nordaza.code.model.BookDB.ReadBook;
import com.nordaza.code.net.ImageLoading;
import com.nordaza.code.util.CheckUtil;
import com.nordaza.code.util.PreferencesUtil;
import com.nordaza.xbz1l.R;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class BookshelfAdapter extends LoadingBaseAdapter{
	private Context context=null;
	private OnBookClickListener listener=null;
	private List<ReadBook> books=new ArrayList<ReadBook>();
	
	private String userId;
	
	public BookshelfAdapter(Context context,OnBookClickListener listener)
	{
		this.context=context;
		this.listener=listener;
		// Read once at construction; bindView compares every row's studentId with this value to
		// decide whether to show a score.
		userId=PreferencesUtil.getPreferences("USER_ID_LOGIN", "");
	}
	public void setBooks(List<ReadBook> books)
	{
		// Rows are copied into the adapter's own list, so later changes to the caller's list do
		// not alter it; a null or empty argument leaves the shelf empty.
		this.books.clear();
		if(!CheckUtil.isEmpty(books))
			this.books.addAll(books);
	}
	@Override
	public View createView() {
		return View.inflate(context, R.layout.study_read_bookself_listview_item, null);
	}
	public class ViewHolder
	{
		public LinearLayout itemLayout=null;
		public RelativeLayout bookImgLayout=null;
		public ImageView bookBgImg=null;
		public ImageView isBuyImg=null;
		public TextView bookName=null;
		public TextView progressText=null;
		public TextView scoreText;
		public TextView readNumText=null;
		public RelativeLayout noDownloadLayout=null;
	}
	@Override
	public void bindView(int position, View view, ViewGroup arg2) {

		// The holder is stored under the bookself_layout id key. Its text views are blanked only
		// when it is first built, because each bind sets them again anyway.
		ViewHolder holder=(ViewHolder) view.getTag(R.id.bookself_layout);
		if(holder==null)
		{
			holder=new ViewHolder();
			holder.noDownloadLayout=(RelativeLayout) view.findViewById(R.id.bookself_nodownload_layout);
			holder.itemLayout=(LinearLayout) view.findViewById(R.id.bookself_layout);
			holder.bookImgLayout=(RelativeLayout)view.findViewById(R.id.bookself_bookimg_layout);
			holder.bookBgImg=(ImageView) view.findViewById(R.id.bookself_book_bg_img);
			holder.isBuyImg=(ImageView) view.findViewById(R.id.bookself_isbuy_img);
			holder.bookName=(TextView) view.findViewById(R.id.bookself_bookname);
			holder.bookName.setText("");
			holder.progressText=(TextView) view.findViewById(R.id.bookself_already_read_progress_tv);
			holder.progressText.setText("");
			holder.scoreText=(TextView) view.findViewById(R.id.bookself_practice_score_tv);
			holder.scoreText.setText("");
			holder.readNumText=(TextView) view.findViewById(R.id.bookself_already_read_num_tv);
			holder.readNumText.setText("");
			view.setTag(R.id.bookself_layout, holder);
		}
		
		// The click handler reads this tag back as an Integer, so the position must be set before
		// the listener can fire.
		holder.itemLayout.setTag(position);
		holder.itemLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				
				listener.onBookClick((Integer)view.getTag());
			}
		});
		// A book with no photo gets the default cover. Otherwise the image is fetched from the
		// configured file URL plus the photo path, with the default as placeholder; any exception
		// is only printed.
		if(CheckUtil.isEmpty(books.get(position).getPhoto())){
			holder.bookBgImg.setImageResource(R.mipmap.default_book_img);
		}else{
			try{
				ImageLoading.getInstance().downLoadImage(holder.bookBgImg, ServerConfig.getInstance().fileUrl+books.get(position).getPhoto(), R.mipmap.default_book_img,0);
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		
		// is_free "0": badge shown, free_use when has_buy is "0" and alreadybuy when "1". is_free
		// "1": badge hidden when has_buy is "0", shown as alreadybuy when "1".
		if(books.get(position).getIs_free().compareTo("0")==0){
			holder.isBuyImg.setVisibility(View.VISIBLE);
			if(books.get(position).getHas_buy().compareTo("0")==0){
				holder.isBuyImg.setImageResource(R.mipmap.icon_study_read_bookstore_free_use);
			}else if(books.get(position).getHas_buy().compareTo("1")==0){
				holder.isBuyImg.setImageResource(R.mipmap.icon_study_read_bookstore_alreadybuy);
			}
		}else if(books.get(position).getIs_free().compareTo("1")==0){
			if(books.get(position).getHas_buy().compareTo("0")==0){
				holder.isBuyImg.setVisibility(View.GONE);
			}else if(books.get(position).getHas_buy().compareTo("1")==0){
				holder.isBuyImg.setVisibility(View.VISIBLE);
				holder.isBuyImg.setImageResource(R.mipmap.icon_study_read_bookstore_alreadybuy);
			}
		}
		// The not-downloaded overlay is shown only for books ReadActivity does not report as
		// downloaded.
		if(ReadActivity.isBookDownloaded(books.get(position))){
			holder.noDownloadLayout.setVisibility(View.GONE);
		}else{
			holder.noDownloadLayout.setVisibility(View.VISIBLE);
		}
		holder.bookName.setText(books.get(position).getName());
		// Both counts must be positive, else "0%" is shown; e.g. readnum 1 of unitnum 3 gives
		// 0.333…, which formatPercent turns into "33%".
		if(books.get(position).getUnitnum()>0&&books.get(position).getReadnum()>0){
			double per = books.get(position).getReadnum()/((books.get(position).getUnitnum()* 1.0));
			holder.progressText.setText(formatPercent(per)+"%");
		}else{
			holder.progressText.setText("0%");
		}
		// Score text and colour are set only for rows whose studentId equals the logged-in user;
		// other rows show an empty score. A negative aveScore marks an unfinished
		// exercise.
		if(books.get(position).studentId.compareTo(userId)==0)
		{
			if(books.get(position).aveScore>=0)
			{
				holder.scoreText.setText(String.valueOf(books.get(position).aveScore));
				setScoreColor(books.get(position).aveScore,holder);
			}else {
				holder.scoreText.setText("未完成");
				holder.scoreText.setTextColor(context.getResources().getColor(R.color.bookself_noscore));
			}
			
		}else {
			holder.scoreText.setText("");
		}
		holder.readNumText.setText("已有"+books.get(position).getRead_count()+"人阅读");
	}
	/**
	 * Scales to percent and formats with no decimals using DecimalFormat's default HALF_EVEN
	 * rounding, e.g. 0.125 gives 12.5 and then "12".
	 */
	private String formatPercent(double per)
	{
		DecimalFormat df = new DecimalFormat("0");
		per = per * 100;
		return df.format(per);
	}
	/**
	 * Bands: 0–59 red, 60–79 yellow, 80–100 blue. A score above 100 gets no colour here. The last
	 * test is a separate if, but the bands do not overlap, so at most one colour is set.
	 */
	private void setScoreColor(int score,ViewHolder holder)
	{
		if(score>=0&&score<60){
			holder.scoreText.setTextColor(context.getResources().getColor(R.color.score_very_red));
		}else if(score>=60&&score<80){
			holder.scoreText.setTextColor(context.getResources().getColor(R.color.score_yellow));
		}if(score>=80&&score<=100){
			holder.scoreText.setTextColor(context.getResources().getColor(R.color.score_blue));
		}
	}
	@Override
	public int getCount() {
		return CheckUtil.isEmpty(books)?0:books.size();
	}
	@Override
	public Object getItem(int position) {
		// Returns Integer 0 instead of null when the shelf is empty.
		return CheckUtil.isEmpty(books)?0:books.get(position);
	}
	@Override
	public long getItemId(int position) {
		// The position doubles as the item id.
		return CheckUtil.isEmpty(books)?0:position;
	}
	public interface OnBookClickListener
	{
		public void onBookClick(int position);	
	}
	
}
