package com.compaq.zso;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager2;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for outside code that no registry serves, written from its callers: a form layout in
 * which each side of a component is attached as its {@link Attachments} say. hgap and vgap are
 * kept between the container's edges and the components attached to them, and between facing
 * sides of components. A component attached on both sides of an axis is stretched between them;
 * with one side attached it keeps its preferred size. Every edge is a linear function of the
 * container's inner size, which gives both the layout and the size the container needs.
 */
public class AttachLayout implements LayoutManager2, AttachConst {
    private static final double[] CYCLE = new double[4];
    private final int hgap, vgap;
    private final Map<Component, Attachments> attachments = new HashMap<>();
    private Component last;

    public AttachLayout() {
        this(5, 5);
    }

    public AttachLayout(int hgap, int vgap) {
        this.hgap = hgap;
        this.vgap = vgap;
    }

    /** Keeps a copy; an attachment to a component (3, 4) without one refers to the last added. */
    public void addLayoutComponent(Component comp, Object constraints) {
        Attachments a = constraints instanceof Attachments ? (Attachments) ((Attachments) constraints).clone() : new Attachments();
        a.topComponent = orLast(a.topAttachment, a.topComponent);
        a.leftComponent = orLast(a.leftAttachment, a.leftComponent);
        a.rightComponent = orLast(a.rightAttachment, a.rightComponent);
        a.bottomComponent = orLast(a.bottomAttachment, a.bottomComponent);
        attachments.put(comp, a);
        last = comp;
    }

    private Component orLast(int kind, Component c) {
        return c == null && (kind == ATTACH_COMPONENT || kind == ATTACH_OPPOSITE_COMPONENT) ? last : c;
    }

    public void addLayoutComponent(String name, Component comp) {
        addLayoutComponent(comp, null);
    }

    public void removeLayoutComponent(Component comp) {
        attachments.remove(comp);
        if (last == comp) {
            last = null;
        }
    }

    /** {lo.a, lo.b, hi.a, hi.b}: the low (left/top) and high edge of c at inner size S are a + b*S. */
    private double[] edges(Component c, boolean h, Map<Component, double[]> memo) {
        double[] e = memo.get(c);
        if (e != null) {
            return e;
        }
        memo.put(c, CYCLE); // a reference back to c while it is placed sees the container's start
        Attachments a = attachments.getOrDefault(c, new Attachments());
        double[] lo = h ? side(a.leftAttachment, a.leftOffset, a.leftPosition, a.leftComponent, false, true, memo)
                        : side(a.topAttachment, a.topOffset, a.topPosition, a.topComponent, false, false, memo);
        double[] hi = h ? side(a.rightAttachment, a.rightOffset, a.rightPosition, a.rightComponent, true, true, memo)
                        : side(a.bottomAttachment, a.bottomOffset, a.bottomPosition, a.bottomComponent, true, false, memo);
        Dimension d = c.getPreferredSize();
        int size = h ? d.width : d.height;
        if (lo == null && hi == null) {
            lo = new double[] {h ? hgap : vgap, 0};
        }
        if (lo == null) {
            lo = new double[] {hi[0] - size, hi[1]};
        } else if (hi == null) {
            hi = new double[] {lo[0] + size, lo[1]};
        }
        e = new double[] {lo[0], lo[1], hi[0], hi[1]};
        memo.put(c, e);
        return e;
    }

    private double[] side(int kind, int offset, int position, Component ref, boolean high, boolean h, Map<Component, double[]> memo) {
        int sign = high ? -1 : 1;
        int gap = h ? hgap : vgap;
        if ((kind == ATTACH_COMPONENT || kind == ATTACH_OPPOSITE_COMPONENT) && !attachments.containsKey(ref)) {
            kind = ATTACH_CONTAINER;
        }
        switch (kind) {
        case ATTACH_CONTAINER:
            return new double[] {sign * (gap + offset), high ? 1 : 0};
        case ATTACH_INSET:
            return new double[] {sign * offset, high ? 1 : 0};
        case ATTACH_POSITION:
            return new double[] {sign * offset, position / 100.0};
        case ATTACH_COMPONENT:
        case ATTACH_OPPOSITE_COMPONENT:
            double[] r = edges(ref, h, memo);
            int i = (kind == ATTACH_COMPONENT) == high ? 0 : 2;
            return new double[] {r[i] + sign * (kind == ATTACH_COMPONENT ? gap + offset : offset), r[i + 1]};
        default:
            return null;
        }
    }

    /** The smallest S with a + b*S >= target (0 when S cannot help). */
    private static double bound(double a, double b, double target) {
        return b > 1e-9 ? (target - a) / b : 0;
    }

    /** Inner size on one axis at which every component gets its (minimum) size and stays inside. */
    private int need(Container parent, boolean h, boolean min) {
        Map<Component, double[]> memo = new HashMap<>();
        int gap = h ? hgap : vgap;
        double s = 0;
        for (Component c : parent.getComponents()) {
            double[] e = edges(c, h, memo);
            Dimension d = min ? c.getMinimumSize() : c.getPreferredSize();
            s = Math.max(s, bound(e[2] - e[0], e[3] - e[1], h ? d.width : d.height));
            s = Math.max(s, bound(e[0], e[1], gap));
            s = Math.max(s, bound(-e[2], 1 - e[3], gap));
        }
        return (int) Math.ceil(s);
    }

    private Dimension size(Container parent, boolean min) {
        Insets in = parent.getInsets();
        return new Dimension(need(parent, true, min) + in.left + in.right, need(parent, false, min) + in.top + in.bottom);
    }

    public Dimension preferredLayoutSize(Container parent) {
        return size(parent, false);
    }

    public Dimension minimumLayoutSize(Container parent) {
        return size(parent, true);
    }

    public Dimension maximumLayoutSize(Container target) {
        return new Dimension(Integer.MAX_VALUE, Integer.MAX_VALUE);
    }

    public void layoutContainer(Container parent) {
        Insets in = parent.getInsets();
        double w = parent.getWidth() - in.left - in.right;
        double hh = parent.getHeight() - in.top - in.bottom;
        Map<Component, double[]> mh = new HashMap<>(), mv = new HashMap<>();
        for (Component c : parent.getComponents()) {
            double[] x = edges(c, true, mh), y = edges(c, false, mv);
            int x1 = (int) Math.round(x[0] + x[1] * w), x2 = (int) Math.round(x[2] + x[3] * w);
            int y1 = (int) Math.round(y[0] + y[1] * hh), y2 = (int) Math.round(y[2] + y[3] * hh);
            c.setBounds(in.left + x1, in.top + y1, Math.max(0, x2 - x1), Math.max(0, y2 - y1));
        }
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
