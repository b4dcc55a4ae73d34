/*
 * Holds one list group: a string-keyed map for the group itself and a list of string-keyed maps,
 * one per child row.
 */
package cn.garvevel.phone.ui.animatedExpandable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 可展开列表的一组：the group's own data (its title as "name", which the adapters show) and its child rows.
 */
public class ExpandableGroup {
    private Map<String, Object> groupData;
    /**
     * addItem appends to this list; setChildren replaces the list object itself.
     */
    private List<Map<String, Object>> children = new ArrayList<>();

    public void setTitle(String title) {
        // groupData starts as null, so the first setTitle creates the map, and getGroupData
        // returns null until setTitle or setGroupData is called.
        if (groupData == null) {
            groupData = new HashMap<>();
        }
        groupData.put("name", title);
    }

    public Map<String, Object> getGroupData() {
        return groupData;
    }

    public void setGroupData(Map<String, Object> groupData) {
        this.groupData = groupData;
    }

    public List<Map<String, Object>> getChildren() {
        return children;
    }

    public void setChildren(List<Map<String, Object>> children) {
        this.children = children;
    }

    public void addItem(Map<String, Object> item) {
        children.add(item);
    }
}
