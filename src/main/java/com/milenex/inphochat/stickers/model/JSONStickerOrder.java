/*
 * Abstract base giving sticker models an order number, which is 0 until set.
 */
package com.milenex.inphochat.stickers.model;

public abstract class JSONStickerOrder {
    protected Integer orderNo = 0;

    public Integer getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(Integer orderNo) {
        this.orderNo = orderNo;
    }
}
