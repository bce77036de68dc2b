/*
 * Data holder for one recharge package with public mutable fields. Apart from sortId every value
 * is kept as the string it was given, and only recommendFlag is interpreted here.
 */
package com.gl.v100;

/**
 * 充值套餐
 */
public class GoodsInfo
{
    public int sortId;
    public String bid, goodsId, recommendFlag, name, des, price, buyLimit, goodsType, totalFlag, convertPrice,
            pureName, present;

    public GoodsInfo(int sortId, String bid, String goodsId, String recommendFlag, String name, String des,
            String price, String buyLimit, String goodsType, String totalFlag, String convertPrice, String pureName,
            String present)
    {
        this.sortId = sortId;
        this.bid = bid;
        this.goodsId = goodsId;
        this.recommendFlag = recommendFlag;
        this.name = name;
        this.des = des;
        this.price = price;
        this.buyLimit = buyLimit;
        this.goodsType = goodsType;
        this.totalFlag = totalFlag;
        this.convertPrice = convertPrice;
        this.pureName = pureName;
        this.present = present;
    }

    /** 推荐套餐："1"、"yes" 或 "true" */
    public boolean isRecommended()
    {
        // The literals come first, so a null flag gives false instead of throwing. "YES" and
        // "True" match regardless of case, but "1" must match exactly.
        return "1".equals(recommendFlag) || "yes".equalsIgnoreCase(recommendFlag) || "true".equalsIgnoreCase(recommendFlag);
    }
}
