/*
 * A single layout pass serves all three entry points. It sorts visible components into lines and
 * measures each line's tab segments to get tab stops shared by all lines. It then sums the line
 * heights and, only when called from layoutContainer, places each component. The minimum size
 * swaps in minimum sizes only for hfill or vfill components. For example, with hgap 5 and no
 * insets, stop 0 is 5. If one line's first segment is 40 wide and another's is 60, stop 1 is
 * max(5+40+5, 5+60+5) = 70.
 */
package se.datadosen.component;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager2;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for outside code that no registry serves, written from its callers: components flow
 * left to right, driven by string constraints. "br" starts a new line, "p" a new line after an
 * empty one, "tab" moves to the next tab stop (shared by all lines, so labels and fields line up),
 * "hfill"/"vfill" take the spare width of the line / height of the container, "left", "center",
 * "right" place a line without hfill, "vtop"/"vcenter" (the default) place a component in its line.
 * Unknown tokens are ignored. hgap and vgap separate components, lines and the container's edges.
 */
public class RiverLayout implements LayoutManager2 {
    private final int hgap, vgap;
    private final Map<Component, Set<String>> constraints = new HashMap<>();

    public RiverLayout(int hgap, int vgap) {
        this.hgap = hgap;
        this.vgap = vgap;
    }

    public void addLayoutComponent(String name, Component comp) {
        String s = name == null ? "" : name.trim().toLowerCase();
        constraints.put(comp, new HashSet<>(Arrays.asList(s.split("\\s+"))));
    }

    public void addLayoutComponent(Component comp, Object c) {
        addLayoutComponent(c instanceof String ? (String) c : null, comp);
    }

    public void removeLayoutComponent(Component comp) {
        constraints.remove(comp);
    }

    private boolean has(Component c, String token) {
        Set<String> s = constraints.get(c);
        return s != null && s.contains(token);
    }

    /** Works out every line; places the components when apply is set. Returns the size needed. */
    private Dimension layout(Container parent, boolean min, boolean apply) {
        Insets in = parent.getInsets();
        List<List<Component>> lines = new ArrayList<>();
        List<Boolean> blank = new ArrayList<>();
        Map<Component, Dimension> size = new HashMap<>();
        for (Component c : parent.getComponents()) {
            if (!c.isVisible()) {
                continue;
            }
            if (lines.isEmpty() || has(c, "br") || has(c, "p")) {
                blank.add(!lines.isEmpty() && has(c, "p"));
                lines.add(new ArrayList<>());
            }
            lines.get(lines.size() - 1).add(c);
            Dimension p = c.getPreferredSize(), m = c.getMinimumSize();
            size.put(c, new Dimension(min && has(c, "hfill") ? m.width : p.width, min && has(c, "vfill") ? m.height : p.height));
        }
        // segment j of a line holds its components after j tabs; tab stop k follows the widest segment k-1
        int n = lines.size();
        List<int[]> segW = new ArrayList<>();
        int maxSeg = 0;
        for (List<Component> line : lines) {
            int[] w = new int[line.size() + 1];
            int seg = 0;
            boolean first = true;
            for (Component c : line) {
                if (has(c, "tab")) {
                    seg++;
                    first = true;
                }
                w[seg] += size.get(c).width + (first ? 0 : hgap);
                first = false;
            }
            segW.add(Arrays.copyOf(w, seg + 1));
            maxSeg = Math.max(maxSeg, seg);
        }
        int[] stops = new int[maxSeg + 1];
        stops[0] = in.left + hgap;
        for (int k = 1; k <= maxSeg; k++) {
            for (int[] w : segW) {
                if (w.length > k) {
                    stops[k] = Math.max(stops[k], stops[k - 1] + w[k - 1] + hgap);
                }
            }
        }
        int[] lineH = new int[n], ends = new int[n];
        int width = 0, height = in.top + in.bottom + vgap, vfills = 0;
        for (int i = 0; i < n; i++) {
            int seg = 0, x = stops[0], end = x;
            boolean first = true, vfill = false;
            for (Component c : lines.get(i)) {
                if (has(c, "tab")) {
                    x = stops[++seg];
                } else if (!first) {
                    x += hgap;
                }
                x += size.get(c).width;
                end = x;
                first = false;
                lineH[i] = Math.max(lineH[i], size.get(c).height);
                vfill |= has(c, "vfill");
            }
            ends[i] = end;
            width = Math.max(width, end + hgap + in.right);
            height += (blank.get(i) ? 2 : 1) * (lineH[i] + vgap);
            if (vfill) {
                vfills++;
            }
        }
        if (apply) {
            int y = in.top + vgap, spareH = parent.getHeight() - height;
            int right = parent.getWidth() - in.right - hgap;
            for (int i = 0; i < n; i++) {
                List<Component> line = lines.get(i);
                if (blank.get(i)) {
                    y += lineH[i] + vgap;
                }
                int h = lineH[i];
                int fills = 0, spareW = right - ends[i];
                boolean vfill = false;
                String align = "left";
                for (Component c : line) {
                    fills += has(c, "hfill") ? 1 : 0;
                    vfill |= has(c, "vfill");
                    align = has(c, "center") ? "center" : has(c, "right") ? "right" : has(c, "left") ? "left" : align;
                }
                if (vfill) {
                    h = Math.max(0, h + spareH / vfills);
                }
                int shift = fills > 0 ? 0 : "center".equals(align) ? spareW / 2 : "right".equals(align) ? spareW : 0;
                int seg = 0, x = stops[0];
                boolean first = true;
                for (Component c : line) {
                    Dimension d = size.get(c);
                    x = has(c, "tab") ? Math.max(stops[++seg], x + hgap) : first ? x : x + hgap;
                    int w = has(c, "hfill") ? Math.max(0, d.width + spareW / fills) : d.width;
                    int ch = has(c, "vfill") ? h : Math.min(d.height, h);
                    int cy = has(c, "vfill") || has(c, "vtop") ? y : y + (h - ch) / 2;
                    c.setBounds(x + shift, cy, w, ch);
                    x += w;
                    first = false;
                }
                y += h + vgap;
            }
        }
        return new Dimension(Math.max(width, in.left + in.right + 2 * hgap), height);
    }

    public Dimension preferredLayoutSize(Container parent) {
        return layout(parent, false, false);
    }

    public Dimension minimumLayoutSize(Container parent) {
        return layout(parent, true, false);
    }

    public Dimension maximumLayoutSize(Container target) {
        return new Dimension(Integer.MAX_VALUE, Integer.MAX_VALUE);
    }

    public void layoutContainer(Container parent) {
        layout(parent, false, true);
    }

    public float getLayoutAlignmentX(Container target) {
        return 0.5f;
    }

    public float getLayoutAlignmentY(Container target) {
        return 0.5f;
    }

    public void invalidateLayout(Container target) {
    }
}
