// Stand-in for iammert ExpandableLayout (com.github.iammert:ExpandableLayout, JitPack only, not
// served): one section, a parent item with its child items, expanded or not.
package iammert.com.expandablelib;

import java.util.ArrayList;
import java.util.List;

public class Section<P, C> {
    public P parent;
    public List<C> children = new ArrayList<>();
    public boolean expanded;
}
