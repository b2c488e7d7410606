/*
 * Holds one dispatch record as plain text: each setter stores the given String as is and each
 * getter returns it, with no parsing, trimming or checks. Every field starts as null until its
 * setter runs, so readers must expect null for anything not filled in. Quantities, dates and
 * counts are all kept as Strings, so any arithmetic or date handling has to happen in the code
 * that reads them.
 */
package normelin.com.valjiRetailer.ClassFiles;

public class ClassDispatch {
    /**
     * These fields are package-private, so classes in the same package can read or assign them
     * directly and skip the accessors. The accessors are therefore not the only way these values
     * can change.
     */
    String design,designid,quality,qualityid,mtr,batchno,msgNo,invoiceno,days;
    /**
     * No field is checked against another, and none is checked for format. For example, outqty and
     * pcs may hold any text, including empty or non-numeric values, and lrdate need not match
     * date.
     */
    String pcs,trsp,lrno,lrdate,date,machine,outqty;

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

    public String getPcs() {
        return pcs;
    }

    public void setPcs(String pcs) {
        this.pcs = pcs;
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

    public String getTrsp() {
        return trsp;
    }

    public void setTrsp(String trsp) {
        this.trsp = trsp;
    }

    public String getMtr() {
        return mtr;
    }

    public void setMtr(String mtr) {
        this.mtr = mtr;
    }

    public String getOutqty() {
        return outqty;
    }

    public void setOutqty(String outqty) {
        this.outqty = outqty;
    }

    public String getMachine() {
        return machine;
    }

    public void setMachine(String machine) {
        this.machine = machine;
    }

    public String getLrdate() {
        return lrdate;
    }

    public void setLrdate(String lrdate) {
        this.lrdate = lrdate;
    }

    public String getBatchno() {
        return batchno;
    }

    public void setBatchno(String batchno) {
        this.batchno = batchno;
    }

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
