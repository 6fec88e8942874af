/*
 * Gson fills these fields by matching names against the reply's JSON keys. That is why names such
 * as product_name and voucher_img keep the server's spelling. A renamed field would stay null or 0
 * without any error. data carries the page's rows, and Bean supplies code and message.
 */
package com.example.repair.entity;

import java.util.List;

/**
 * One page of the order list.
 */
public class OrderBean extends Bean {
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        /**
         * Read as int, so an absent key gives 0 rather than null.
         */
        private int orderId;
        private int orderStatus;
        private String product_name;
        private String userName;
        private String userPhone;
        private String userAddress;
        private String lat;
        private String log;
        private String orderRemarks;
        /**
         * Kept as a string, so the server's formatting, for example "800.00", reaches the screen
         * unchanged.
         */
        private String totalMoney;
        private String voucher_img;

        public int getOrderId() {
            return orderId;
        }

        public int getOrderStatus() {
            return orderStatus;
        }

        public String getProduct_name() {
            return product_name;
        }

        public String getUserName() {
            return userName;
        }

        public String getUserPhone() {
            return userPhone;
        }

        public String getUserAddress() {
            return userAddress;
        }

        public String getLat() {
            return lat;
        }

        public String getLog() {
            return log;
        }

        public String getOrderRemarks() {
            return orderRemarks;
        }

        public String getTotalMoney() {
            return totalMoney;
        }

        public String getVoucher_img() {
            return voucher_img;
        }
    }
}
