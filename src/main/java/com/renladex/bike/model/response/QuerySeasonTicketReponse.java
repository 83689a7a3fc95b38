/*
 * Response listing the season tickets on sale: a count and the items; Item is Serializable so one
 * can be passed as an Intent extra.
 */
package com.renladex.bike.model.response;

import com.bratarel.loginlib.model.response.ResponseModel;
import java.io.Serializable;
import java.util.List;

/**
 * 在售季票（日票）列表
 */
public class QuerySeasonTicketReponse extends ResponseModel {
    public Data data;

    public static class Data {
        public int count;
        public List<Item> items;
    }

    public static class Item implements Serializable {
        public int id;
        public String name;
        public double price;
        /**
         * 有效天数
         */
        public double period;
    }
}
