/*
 * Carries one order line as text: design and quality with their ids, qty, dspqty, balance, unit,
 * status, verify, dates, lrno and lrdate. Each value sits behind a getter that returns the stored
 * String and a setter that replaces it without conversion or validation. Unset fields stay null.
 * Nothing here derives one value from another, so balance is not recomputed when qty or dspqty
 * change; the code that fills the object must keep them consistent.
 */
package normelin.com.valjiRetailer.ClassFiles;

public class ClassOrder {
    /**
     * These fields are package-private, so code in the same package can set them directly as well
     * as through the accessors.
     */
    String design,designid,quality,qualityid,balance,unit,verify,msgNo,invoiceno;
    String date,dspqty,status,qty,days;

    public String getInvoiceno() {
        return invoiceno;
    }

    public void setInvoiceno(String invoiceno) {
        this.invoiceno = invoiceno;
    }

    public String getMsgNo() {
        return msgNo;
    }

    public void setMsgNo(String msgNo) {
        this.msgNo = msgNo;
    }

    public String getQualityid() {
        return qualityid;
    }

    public void setQualityid(String qualityid) {
        this.qualityid = qualityid;
    }

    public String getQuality() {
        return quality;
    }

    public void setQuality(String quality) {
        this.quality = quality;
    }

    public String getBalance() {
        return balance;
    }

    public void setBalance(String balance) {
        this.balance = balance;
    }

    public String getDesignid() {
        return designid;
    }

    public void setDesignid(String designid) {
        this.designid = designid;
    }

    public String getDesign() {
        return design;
    }

    public void setDesign(String design) {
        this.design = design;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getDspqty() {
        return dspqty;
    }

    public void setDspqty(String dspqty) {
        this.dspqty = dspqty;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getQty() {
        return qty;
    }

    public void setQty(String qty) {
        this.qty = qty;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public String getLrdate() {
        return lrdate;
    }

    public void setLrdate(String lrdate) {
        this.lrdate = lrdate;
    }

    public String getVerify() {
        return verify;
    }

    public void setVerify(String verify) {
        this.verify = verify;
    }

    /**
     * These two fields are declared after the accessors that use them. In Java, where a field is
     * declared in the class body does not affect access from methods, and both start as null like
     * the other fields.
     */
    String lrdate,lrno;

    public String getLrno() {
        return lrno;
    }

    public void setLrno(String lrno) {
        this.lrno = lrno;
    }

    public String getDays() {
        return days;
    }

    public void setDays(String days) {
        this.days = days;
    }
}
