/*
 * A plain holder for one pickable list entry: its name, its id and whether it is currently
 * selected, which is false until setSelected is called.
 */
package normelin.com.valjiRetailer;

public class ClassMultiselect {
    private String name, id;
    private boolean selected;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public boolean getSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
