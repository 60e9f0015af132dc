/*
 * The stand-in API server's endpoints for paying for books.
 *
 * Section "pay": "purchases" {memberId, bookId} (what each member bought; book/bookbindinfo and
 * the modules read it), "orders" {out_trade_no, prepayid, channel, memberId, bookIds, amount,
 * state "pending"/"paid"} (one per order the app asked for), "offers" per book id (what the pay
 * screen says of it besides the book's own fields: introduction, difficulty, read_count).
 * The book and its price are those of any book a pay screen sells (PayApi.book): a textbook, a
 * listening book, a picture book, or a book of the read module's cart.
 * An order is paid when the payment platform tells the server so, never when the app says so:
 * notifyPaid stands in for that notice (WeChat's or Alipay's), and only tests call it.
 */
package com.nordaza.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class PayApi {
    /** The merchant's WeChat app and account the orders are made for. */
    static final String WECHAT_APP_ID = "wx00000000standin";
    static final String WECHAT_PARTNER_ID = "1900000001";

    static void register(final ApiServer server) {
        // A WeChat order for the books "bookId" names (one id, or several joined by "_") for the
        // member "id": the prepay order that the app hands to WeChat, signed.
        server.register("wxpayyiqi/index", new ApiServer.Handler() {
            @Override
            public Object handle(ApiServer.Call call) {
                List<JsonObject> books = new ArrayList<JsonObject>();
                for (String bookId : call.get("bookId").split("_")) {
                    books.add(book(server, bookId));
                }
                if (books.contains(null)) {
                    return ApiServer.reply(1, "no such book", null);
                }
                JsonObject order = newOrder(server, "wechat", call.get("id"), books);
                Map<String, String> fields = new TreeMap<String, String>();
                fields.put("appid", WECHAT_APP_ID);
                fields.put("partnerid", WECHAT_PARTNER_ID);
                fields.put("prepayid", order.get("prepayid").getAsString());
                fields.put("package", "Sign=WXPay");
                fields.put("noncestr", order.get("out_trade_no").getAsString());
                fields.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
                // WeChat's sign: the MD5 of the fields in key order, upper case.
                JsonObject data = new JsonObject();
                StringBuilder signed = new StringBuilder();
                for (Map.Entry<String, String> field : fields.entrySet()) {
                    data.addProperty(field.getKey(), field.getValue());
                    signed.append(signed.length() == 0 ? "" : "&").append(field.getKey()).append('=').append(field.getValue());
                }
                // WeChat's own app-pay sign is the MD5 of these fields with "&key=" and the
                // merchant's API key added at the end; this stub hashes the fields alone, so its
                // sign would not pass WeChat's check.
                data.addProperty("sign", md5(signed.toString()));
                return ApiServer.ok(data);
            }
        });
        // An Alipay order for the book "bookId" for the member "memberId": the trade the app
        // signs and hands to Alipay.
        server.register("pay/alipaynew", new ApiServer.Handler() {
            @Override
            public Object handle(ApiServer.Call call) {
                JsonObject book = book(server, call.get("bookId"));
                if (book == null) {
                    return ApiServer.reply(1, "no such book", null);
                }
                JsonObject order = newOrder(server, "alipay", call.get("memberId"), Collections.singletonList(book));
                JsonObject data = new JsonObject();
                data.add("out_trade_no", order.get("out_trade_no"));
                data.add("subject", book.get("name"));
                data.add("body", book.get("name"));
                data.add("total_amount", order.get("amount"));
                return ApiServer.ok(data);
            }
        });
    }

    /**
     * Stands in for the payment platform's notice that the order was paid: the order becomes
     * paid and its member owns its books. For tests only (the app never sends it).
     */
    public static void notifyPaid(ApiServer server, String outTradeNo) {
        synchronized (server.state) {
            for (JsonElement element : orders(server)) {
                JsonObject order = element.getAsJsonObject();
                if (order.get("out_trade_no").getAsString().equals(outTradeNo)
                        && "pending".equals(order.get("state").getAsString())) {
                    order.addProperty("state", "paid");
                    for (JsonElement bookId : order.getAsJsonArray("bookIds")) {
                        JsonObject purchase = new JsonObject();
                        purchase.add("memberId", order.get("memberId"));
                        purchase.add("bookId", bookId);
                        server.state.getAsJsonObject("pay").getAsJsonArray("purchases").add(purchase);
                    }
                }
            }
        }
    }

    /**
     * The book that a pay screen or an order names, with its "id", "name" and "price": a textbook,
     * a listening book, a picture book, or a book of the older read module's store (its cart).
     */
    static JsonObject book(ApiServer server, String bookId) {
        JsonObject book = TouchVideoApi.textbook(server, bookId);
        if (book == null) {
            book = MusicApi.find(MusicApi.music(server).getAsJsonArray("books"), bookId);
        }
        JsonObject pictureBook = PictureBookApi.book(server, bookId);
        if (book == null && pictureBook != null) {
            book = pictureBook.deepCopy();
            book.addProperty("id", bookId);
        }
        return book != null ? book : ReadApi.book(server, bookId);
    }

    /** A pending order of the books for the member, at the sum of their prices. */
    private static JsonObject newOrder(ApiServer server, String channel, String memberId, List<JsonObject> books) {
        JsonArray orders = orders(server);
        String number = String.valueOf(1000 + orders.size() + 1);
        JsonArray bookIds = new JsonArray();
        BigDecimal amount = BigDecimal.ZERO;
        for (JsonObject book : books) {
            bookIds.add(book.get("id"));
            amount = amount.add(new BigDecimal(book.get("price").getAsString()));
        }
        JsonObject order = new JsonObject();
        order.addProperty("out_trade_no", number);
        order.addProperty("prepayid", "wx" + number);
        order.addProperty("channel", channel);
        order.addProperty("memberId", memberId);
        order.add("bookIds", bookIds);
        order.addProperty("amount", amount.toPlainString());
        order.addProperty("state", "pending");
        orders.add(order);
        return order;
    }

    private static JsonArray orders(ApiServer server) {
        return server.state.getAsJsonObject("pay").getAsJsonArray("orders");
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%032X", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
