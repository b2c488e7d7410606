/*
 * A plain holder for one image entry: its id, name and path strings, each null until its setter is
 * called.
 */
package normelin.com.valjiRetailer;

public class image_model {
    private String id, name, path;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
