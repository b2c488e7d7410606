/*
 * Stores one stock entry as Strings: quality and design with their ids, plus Availability, dyeing,
 * addtoCart, qty, brandid, pid, Party_Design, Party_Qlty, incentiveid, group, rate and imgext.
 * Each setter keeps the given reference and each getter hands it back with no conversion, so rate
 * and qty stay text and callers must parse them. Fields left unset read as null. Field
 * declarations are spread between the accessors, which does not change how any of them behave.
 */
package normelin.com.valjiRetailer;

public class class_stock {
       /**
        * These fields are package-private, so code in this package may bypass the accessors.
        * Availability is capitalized, unlike the parameter of its setter.
        */
       String quality,design,qualityid,designid,Availability,dyeing;
       String addtoCart;

    public String getQuality() {
        return quality;
    }

    public void setQuality(String quality) {
        this.quality = quality;
    }

    public String getDesign() {
        return design;
    }

    public void setDesign(String design) {
        this.design = design;
    }

    public String getQualityid() {
        return qualityid;
    }

    public void setQualityid(String qualityid) {
        this.qualityid = qualityid;
    }

    public String getDesignid() {
        return designid;
    }

    public void setDesignid(String designid) {
        this.designid = designid;
    }

    public String getAvailability() {
        return Availability;
    }

    /**
     * The parameter differs from the field only by case, so this plain assignment reaches the
     * field without needing this. If either name were changed to match the other, the line would
     * assign the parameter to itself and the field would stay null.
     */
    public void setAvailability(String availability) {
        Availability = availability;
    }

    public String getDyeing() {
        return dyeing;
    }

    public void setDyeing(String dyeing) {
        this.dyeing = dyeing;
    }

    public String getAddtoCart() {
        return addtoCart;
    }

    public void setAddtoCart(String addtoCart) {
        this.addtoCart = addtoCart;
    }

    public String getQty() {
        return qty;
    }

    public void setQty(String qty) {
        this.qty = qty;
    }

    String qty;
    String pid;

    public String getBrandid() {
        return brandid;
    }

    public void setBrandid(String brandid) {
        this.brandid = brandid;
    }
    String brandid;

    public String getPid() {
        return pid;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public String getParty_Design() {
        return Party_Design;
    }

    /**
     * This uses the same case-only naming as Availability: Party_Design is the field and
     * party_Design is the parameter. setParty_Qlty below relies on the same difference.
     */
    public void setParty_Design(String party_Design) {
        Party_Design = party_Design;
    }

    String Party_Design;
    String incentiveid;

    public String getIncentiveid() {
        return incentiveid;
    }

    public void setIncentiveid(String incentiveid) {
        this.incentiveid = incentiveid;
    }

    public String getParty_Qlty() {
        return Party_Qlty;
    }

    public void setParty_Qlty(String party_Qlty) {
        Party_Qlty = party_Qlty;
    }

    String Party_Qlty;
    String group;

    public String getRate() {
        return rate;
    }

    public void setRate(String rate) {
        this.rate = rate;
    }

    public String getGroup() {
        return group;
    }

    public void setGroup(String group) {
        this.group = group;
    }

    public String getImgext() {
        return imgext;
    }

    public void setImgext(String imgext) {
        this.imgext = imgext;
    }

    String rate;
    String imgext;
}
