package com.branefen.bean;

/**
 * One purchase: the store product, its type for the order ("inapp" or "subs" for the store,
 * productType for the server), the game server id, amount and the game's extra data.
 */
public class PayInfo {
    private String productId;
    private String skuType;
    private String productType;
    private String serverId;
    private int amount;
    private String ext;

    public String getProductId() { return productId; }
    public void setProductId(String productId) { this.productId = productId; }
    public String getSkuType() { return skuType; }
    public void setSkuType(String skuType) { this.skuType = skuType; }
    public String getProductType() { return productType; }
    public void setProductType(String productType) { this.productType = productType; }
    public String getServerId() { return serverId; }
    public void setServerId(String serverId) { this.serverId = serverId; }
    public int getAmount() { return amount; }
    public void setAmount(int amount) { this.amount = amount; }
    public String getExt() { return ext; }
    public void setExt(String ext) { this.ext = ext; }
}
