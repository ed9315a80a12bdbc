// Stand-in for iammert ExpandableLayout (com.github.iammert:ExpandableLayout, JitPack only, not
// served): a vertical list of sections; a click on a section's parent row shows or hides its
// children. The row layouts come from the XML attributes parentLayout and childLayout (layout
// references).
package iammert.com.expandablelib;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds one vertical container per added section, holding the parent row above its child rows,
 * each inflated from the parentLayout and childLayout XML attributes and filled by the Renderer.
 * The renderer must be set before addSection. A click on a parent row flips the section's expanded
 * flag, shows or hides its children, re-renders the parent, then calls the matching listener if
 * one is set.
 */
public class ExpandableLayout extends LinearLayout {

    public interface Renderer<P, C> {
        void renderParent(View view, P model, boolean isExpanded, int parentPosition);

        void renderChild(View view, C model, int parentPosition, int childPosition);
    }

    private int parentLayout;
    private int childLayout;
    private Renderer renderer;
    private ExpandCollapseListener.ExpandListener expandListener;
    private ExpandCollapseListener.CollapseListener collapseListener;
    private final List<Section> sections = new ArrayList<>();

    public ExpandableLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        if (attrs != null) {
            for (int i = 0; i < attrs.getAttributeCount(); i++) {
                String name = attrs.getAttributeName(i);
                if ("parentLayout".equals(name)) {
                    parentLayout = attrs.getAttributeResourceValue(i, 0);
                } else if ("childLayout".equals(name)) {
                    childLayout = attrs.getAttributeResourceValue(i, 0);
                }
            }
        }
    }

    public <P, C> void setRenderer(Renderer<P, C> renderer) {
        this.renderer = renderer;
    }

    public <P> void setExpandListener(ExpandCollapseListener.ExpandListener<P> listener) {
        expandListener = listener;
    }

    public <P> void setCollapseListener(ExpandCollapseListener.CollapseListener<P> listener) {
        collapseListener = listener;
    }

    /** Adds the section's parent row and its child rows (shown when expanded). */
    @SuppressWarnings("unchecked")
    public <P, C> void addSection(final Section<P, C> section) {
        final int parentIndex = sections.size();
        sections.add(section);
        LayoutInflater inflater = LayoutInflater.from(getContext());

        final LinearLayout container = new LinearLayout(getContext());
        container.setOrientation(VERTICAL);
        final View parentView = inflater.inflate(parentLayout, container, false);
        container.addView(parentView);
        renderer.renderParent(parentView, section.parent, section.expanded, parentIndex);

        final List<View> childViews = new ArrayList<>();
        for (int i = 0; i < section.children.size(); i++) {
            View childView = inflater.inflate(childLayout, container, false);
            renderer.renderChild(childView, section.children.get(i), parentIndex, i);
            childView.setVisibility(section.expanded ? VISIBLE : GONE);
            childViews.add(childView);
            container.addView(childView);
        }

        parentView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                section.expanded = !section.expanded;
                for (View childView : childViews) {
                    childView.setVisibility(section.expanded ? VISIBLE : GONE);
                }
                renderer.renderParent(parentView, section.parent, section.expanded, parentIndex);
                if (section.expanded && expandListener != null) {
                    expandListener.onExpanded(parentIndex, section.parent, parentView);
                } else if (!section.expanded && collapseListener != null) {
                    collapseListener.onCollapsed(parentIndex, section.parent, parentView);
                }
            }
        });
        addView(container);
    }
}
