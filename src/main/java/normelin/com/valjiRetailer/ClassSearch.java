package normelin.com.valjiRetailer;

/**
 * One row of a search list: a name and its id, plus the linked values a pick fills in
 * (nextid, designid, transport, transportid) and the optional city, rate and image path.
 */
public class ClassSearch {
    private String name, id, nextid, designid, transport, transportid, city, cityid, rate, imgpath;

    public ClassSearch(String name, String id, String nextid, String designid, String transport, String transportid) {
        this.name = name;
        this.id = id;
        this.nextid = nextid;
        this.designid = designid;
        this.transport = transport;
        this.transportid = transportid;
    }

    public String getName() {
        return name;
    }

    public String getId() {
        return id;
    }

    public String getNextid() {
        return nextid;
    }

    public String getDesignid() {
        return designid;
    }

    public String getTransport() {
        return transport;
    }

    public String getTransportid() {
        return transportid;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getCityid() {
        return cityid;
    }

    public void setCityid(String cityid) {
        this.cityid = cityid;
    }

    public String getRate() {
        return rate;
    }

    public void setRate(String rate) {
        this.rate = rate;
    }

    public String getImgpath() {
        return imgpath;
    }

    public void setImgpath(String imgpath) {
        this.imgpath = imgpath;
    }
}
