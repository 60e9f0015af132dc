/*
 * Keeps a per-student list of books in the read_book_shop table, using the fields inherited from
 * ReadBook. Rows are written one by one through dbTools, and reads and deletes are scoped to the
 * current student's id from Token. updateType and updateTypeToReadbook copy plain ReadBook objects
 * into this table type and back field by field, so the two classes never share instances. As in
 * the other models, exceptions are printed and swallowed.
 */
package com.nordaza.code.model.BookDB;

import com.android.volley.db.annotation.Table;
import com.android.volley.db.sqlite.Selector;
import com.android.volley.db.sqlite.WhereBuilder;
import com.nordaza.code.base.KutingshuoLibrary;
import com.nordaza.code.net.Token;
import com.nordaza.code.util.CheckUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 书籍Bean
 *
 */
@Table(name = "read_book_shop")
public class ShopReadBook extends ReadBook {


	@Override
	public String toString() {
		return "read_book_shop{" +
				"id='" + this.id +
				"', name='" + this.name +
				"', photo='" + this.photo +
				"', introduction='" + this.introduction +
				"', product_id='" + this.product_id +
				"', studentId='" + this.studentId +
				"', unitId='" + this.unitId +
				"', has_buy='" + this.has_buy +
				"', is_free='" + this.is_free +
				"', price='" + this.price +
				"', read_count='" + this.read_count +
				"', buy_number='" + this.buy_number +
				"', iIsMyBook=" + iIsMyBook +
				", readnum=" + readnum +
				", unitnum=" + unitnum +
				", aveScore=" + aveScore +
				"}";
	}

	/**
	 * Any exception is printed and dropped, so true is returned whether or not the row was stored.
	 */
	public static boolean save(ShopReadBook session) {
		try {
			KutingshuoLibrary.getInstance().dbTools.save(session);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return true;
	}

	/**
	 * Uses dbTools.saveOrUpdate rather than replace. If that throws, it retries with save.
	 */
	public static boolean saveOrUpdate(ShopReadBook session) {
		try {
			KutingshuoLibrary.getInstance().dbTools.saveOrUpdate(session);
		} catch (Exception e) {
			save(session);
			e.printStackTrace();
		}

		return true;
	}

	/**
	 * A null list throws NullPointerException, because the loop runs outside any try.
	 */
	public static boolean saveOrUpdateListShop(List<ShopReadBook> list) {
		for (ShopReadBook item : list) {
			saveOrUpdate(item);
		}
		return true;
	}

	public static List<ShopReadBook> getAllListShop() {
		List<ShopReadBook> list = null;
		try {
			list = KutingshuoLibrary.getInstance().dbTools.findAll(ShopReadBook.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	public static List<ShopReadBook> getCartBookListShop() {
		List<ShopReadBook> list = null;
		try {
			// Filters only by studentId, with no flag involved. Returns null if the query or the
			// user lookup throws.
			list = KutingshuoLibrary.getInstance().dbTools.findAll(Selector.from(ShopReadBook.class).where(WhereBuilder.b("studentId", "==", Token.getInstance().userMsgModel.id)));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	public static void deleteBookShop(String id) {
		try {
				// Deletes only when both the id and the current student match, so the same book id
				// stored for another student remains.
				KutingshuoLibrary.getInstance().dbTools.delete(ShopReadBook.class, WhereBuilder.b("id", "==", id).and("studentId", "==", Token.getInstance().userMsgModel.id));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void deleteAllBookShop() {
		try {
			// Removes the current student's rows only. Other students' rows remain.
			KutingshuoLibrary.getInstance().dbTools.delete(ShopReadBook.class, WhereBuilder.b("studentId", "==", Token.getInstance().userMsgModel.id));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds fresh ShopReadBook copies of sixteen fields: the twelve string fields plus iIsMyBook,
	 * readnum, unitnum and aveScore. Any other field keeps whatever a new instance holds. When
	 * CheckUtil.isEmpty reports the input as empty, it returns an empty list, never null.
	 */
	public static List<ShopReadBook> updateType(List<ReadBook> list){
		List<ShopReadBook> shopList = new ArrayList<ShopReadBook>();
		if (!CheckUtil.isEmpty(list)){
			for (int i = 0;i<list.size();i++){
				ShopReadBook book = new ShopReadBook();
				book.id = list.get(i).id;
				book.name = list.get(i).name;
				book.photo = list.get(i).photo;
				book.introduction = list.get(i).introduction;
				book.product_id = list.get(i).product_id;
				book.studentId = list.get(i).studentId;
				book.unitId = list.get(i).unitId;
				book.has_buy = list.get(i).has_buy;
				book.is_free = list.get(i).is_free;
				book.price = list.get(i).price;
				book.read_count = list.get(i).read_count;
				book.buy_number = list.get(i).buy_number;
				book.iIsMyBook= list.get(i).iIsMyBook;
				book.readnum = list.get(i).readnum;
				book.unitnum = list.get(i).unitnum;
				book.aveScore = list.get(i).aveScore;
				shopList.add(book);
			}
		}
		return shopList;
	}

	/**
	 * The reverse of updateType: it copies the same sixteen fields into new ReadBook objects, and
	 * an empty input gives an empty, non-null list.
	 */
	public static List<ReadBook> updateTypeToReadbook(List<ShopReadBook> list){
		List<ReadBook> shopList = new ArrayList<ReadBook>();
		if (!CheckUtil.isEmpty(list)){
			for (int i = 0;i<list.size();i++){
				ReadBook book = new ReadBook();
				book.id = list.get(i).id;
				book.name = list.get(i).name;
				book.photo = list.get(i).photo;
				book.introduction = list.get(i).introduction;
				book.product_id = list.get(i).product_id;
				book.studentId = list.get(i).studentId;
				book.unitId = list.get(i).unitId;
				book.has_buy = list.get(i).has_buy;
				book.is_free = list.get(i).is_free;
				book.price = list.get(i).price;
				book.read_count = list.get(i).read_count;
				book.buy_number = list.get(i).buy_number;
				book.iIsMyBook= list.get(i).iIsMyBook;
				book.readnum = list.get(i).readnum;
				book.unitnum = list.get(i).unitnum;
				book.aveScore = list.get(i).aveScore;
				shopList.add(book);
			}
		}
		return shopList;
	}
}
