/*
 * Shows a vertical list of model values by binding each value to a renderer Drawable and painting
 * that Drawable in the slot computed for its index. Selection is kept in the model; key releases,
 * pointer presses and drags change it, and listeners registered on the model call back into the
 * list. layoutItem is the one place that maps an index to a rectangle, and paint, indexAt,
 * getSelectedRect and the click forwarding all build on it. In selection modes above 9 the items
 * move around a fixed selection, dragRemainder and topIndex track the drag, and the scroller and
 * fling tweens are advanced by updateAnimation once the list is registered as animated with its
 * form. Item sizes are measured once and cached until the layout is invalidated or the renderer
 * changes.
 */
package ui.list;

import app.anim.Tween;
import app.common.EpnsListener;
import app.event.IndexListener;
import app.event.Placement;
import app.event.PlacementListener;
import app.geom.Rect;
import app.geom.Size;
import app.listener.ListenerList;
import app.util.Border;
import resources.Strings;
import theme.Style;
import listview.ListModel;
import listview.ListRenderer;
import java.util.Vector;

public class ListBox extends Drawable {
    /**
     * Read from the theme key "fixedSelectionInt" in the constructor and in refresh. Values below
     * 9 give a normally scrolling list. 9 and above disable container scrolling, and 10, 11 and 12
     * pick the layoutItem formulas that place items relative to the selection.
     */
    public int selectionMode;

    public EpnsListener model;
    /**
     * Renderer whose bindWith(list, value, index, selected) returns the Drawable used to measure
     * and paint one item; a single binding is reused for many items within one paint.
     */
    public EpnsListener renderer = new ListRenderer();

    ListenerList itemListeners = new ListenerList();

    /**
     * Preferred size of an unselected item and of the selected item, filled lazily by getItemSize
     * and cleared by invalidateLayout and setRenderer.
     */
    private Size cachedItemSize;
    private Size cachedSelectedSize;

    boolean autoScroll = true;

    private boolean keyNavigable = true;
    private boolean drawSelectionFirst = true;

    public int visibleCount = 5;
    public int itemGap = 2;

    private ListListener selectionListener;

    /**
     * Pixel offset added to item positions while a fling plays after a key move; it decays to 0 in
     * updateAnimation, and any nonzero value blocks deregisterAnimated.
     */
    private int dragOffset;
    /**
     * Pixel drag within one item height in modes above 9; each time it passes a full item height
     * it is folded into topIndex and reduced modulo the height.
     */
    private int dragRemainder;
    
    /**
     * Last pointer y during a drag, or the last scroller value while the post-drag tween runs, so
     * that only the change since the previous step is added to dragRemainder.
     */
    private int lastDragY;
    /**
     * Accelerated tween that keeps the list moving after a drag ends in modes above 9; null when
     * no such motion is running.
     */
    private Tween scroller;
    private int flingDistance;
    private Tween flingAnimation;

    private static boolean defaultPaintSelected = true;
    /**
     * Copied from the static default when the instance is created, so changing the static later
     * has no effect on existing lists.
     */
    private boolean wasAtSelection = defaultPaintSelected;
    private boolean selectionChanged;

    /**
     * Index that follows the pointer while dragging in modes above 9; getSelectedOrFirst returns
     * it in place of the model selection during such a drag, and it is written to the model when
     * the motion ends.
     */
    private int topIndex = 0;

    private static boolean cyclicDefault = true;
    /**
     * Copied from cyclicDefault at construction. Only paintSelected reads it: a cyclic list paints
     * the focus highlight only when its scrollbar is visible.
     */
    private boolean cyclic = cyclicDefault;

    boolean isPopup;

    private boolean scrollEnabled = true;
    
    /**
     * Optional label whose preferred size getContentBounds adds to the list's preferred size while
     * the model is empty.
     */
    private Label dataSource;

    public static boolean isCyclicDefault() {
        return cyclicDefault;
    }

    /**
     * Affects only lists created afterwards, since each instance copies the value into its cyclic
     * field at construction.
     */
    public static void setCyclicDefault(boolean b) {
        cyclicDefault = b;
    }

    public ListBox(Vector elements) {
        this(new ListModel(elements));
    }

    public ListBox() {
        this(new ListModel());
    }

    /**
     * Assigns the model before reading the theme so that setModel sees a null previous model and
     * skips the listener detach path. Listeners are attached later, in initLayout.
     */
    public ListBox(EpnsListener model) {
        setStyleName("List");
        setModel(model);
        setY(Strings.getInstance().getLookAndFeel().defaultY);
        selectionMode = Strings.getInstance().getThemeInt("fixedSelectionInt", selectionMode);
    }

    /**
     * Runs reflow first so the caches are cleared and an out-of-range selection is clamped before
     * listeners are attached and the superclass lays out. After that it re-applies the model
     * selection and scrolls it into view.
     */
    protected final void initLayout() {
        reflow(0, 0);
        ensureListener();
        super.initLayout();
        int selected = this.model.getSelectedIndex();
        if (selected >= 0) {
            this.model.setIndex(selected);
            scrollToIndex(selected);
        }
    }

    /**
     * Keeps the selected item in view after a layout change, but only once initialized, when
     * scrolling is enabled, the list can scroll and there is a selection.
     */
    protected void onLayoutChanged() {
        super.onLayoutChanged();
        int selected;
        if (isScrollable() && this.initialized && scrollEnabled && (selected = this.model.getSelectedIndex()) >= 0) {
            scrollToIndex(selected);
        }
    }

    /**
     * Removes the listener that ensureListener added and clears the field, so a later attach
     * creates and registers a fresh one without duplicates.
     */
    protected void onDetach() {
        super.onDetach();
        if(selectionListener != null) {
            this.model.removePositionListener(selectionListener);
            this.model.removeIndexListener(selectionListener);
            selectionListener = null;
        }
    }

    protected void onResize(int w, int h) {
    }

    protected static void onReset() {
    }

    /**
     * Width that the scrollbar takes from the item area. Every width computation subtracts it, and
     * in right-to-left layouts layoutItem adds it to the left offset.
     */
    public final int getSideGap() {
        if (super.scrollbarVisible) {
            return Strings.getInstance().getLookAndFeel().getScrollbarWidth();
        }
        return 0;
    }

    /**
     * False when the content fits and scrolling is not forced, when the list has no height yet, or
     * in any mode of 9 or above, where items move around a fixed selection.
     */
    public final boolean isScrollable() {
        if (((getScrollDimension().height <=
                getHeight()) && !isForcedScrollable()) ||
                getHeight() <= 0 ||
                selectionMode >= 9) {
            return false;
        }
        return true;
    }

    public final boolean hasOverflow() {
        if (getScrollDimension().width > getWidth()) {
            int mode = selectionMode;
        }
        return false;
    }

    public static int getDefaultMode() {
        return 0;
    }

    private int getItemCount() {
        return this.model.getSize();
    }

    /**
     * Gives the model selection except during a drag in a mode above 9, where the drag-tracked
     * topIndex stands in for it. Mode 9 itself passes the first test, so it always uses the model.
     */
    private int getSelectedOrFirst() {
        if ((selectionMode <= 9) || (!super.dragging)) {
            return this.model.getSelectedIndex();
        }

        return this.topIndex;
    }

    public final int getSelectedIndex() {
        return this.model.getSelectedIndex();
    }

    public void selectIndex(int index) {
        setSelection(index, true);
    }

    /**
     * The content width excludes padding sides 1 and 3 and the scrollbar gap. The rect comes from
     * layoutItem in local coordinates and is then shifted by the list's position.
     */
    protected Rect getSelectedRect() {
        Rect rect = new Rect();
        Size size = getItemSize(false);
        Style spacing = getStyle();
        int w1 = (getWidth() - spacing.getPadding((rtl), 3) - spacing.getPadding((rtl), 1) - getSideGap());
        layoutItem(getSelectedOrFirst(), w1, rect, size, getItemSize(true), true);

        rect.x += this.position.x;
        rect.y += this.position.y;

        return rect;
    }

    /**
     * Negative indexes are rejected before the model is touched. Scrolling is skipped until the
     * list is initialized, because sizes and height are not known yet.
     */
    public void setSelection(int index, boolean scroll) {
        if (index < 0) {
            throw new IllegalArgumentException("Selection index is negative:" + index);
        }

        this.model.setIndex(index);

        if (scroll && this.initialized) {
            scrollToIndex(index);
        }
    }

    /**
     * Returns null when the model selection is negative or beyond the end, e.g. -1 on a list with
     * nothing selected.
     */
    public final Object getSelectedItem() {
        int index = this.model.getSelectedIndex();
        if ((index < this.model.getSize()) &&
                (index >= 0)) {
            return this.model.getValue(index);
        }
        return null;
    }

    public final EpnsListener getModel() {
        return this.model;
    }

    /**
     * Besides clearing both cached sizes, when valid is true and the model has items it binds the
     * first value in both the unselected and selected state and invalidates those bindings, so the
     * next measurement starts from a fresh renderer layout.
     */
    public final void invalidateLayout( boolean valid ) {
  super.invalidateLayout(valid);
        this.cachedItemSize = null;
      this.cachedSelectedSize = null;

      if( valid == true ) {
        EpnsListener binder = this.renderer;
        if( this.model.getSize() > 0 ) {
          Object element = this.model.getValue( 0 );
          binder.bindWith( this, element, 0, false ).invalidateLayout( valid );
          binder.bindWith( this, element, 0, true ).invalidateLayout( valid );
        }
      }
    }

    /**
     * The clamp keeps the selection inside the model: with 3 items and selection 5 it selects 2.
     * With an empty model it selects 0, because selectIndex rejects negative indexes.
     */
    final void reflow(int w, int h) {
        this.invalidateLayout(true);

        if (this.getSelectedIndex() >= this.model.getSize()) {
            this.selectIndex(Math.max(this.model.getSize() - 1, 0));
        }

        onResize(w, h);

        repaint();
    }

    /**
     * Adds the same ListListener as both position and index listener of the model; the null check
     * keeps it from being registered twice.
     */
    private void ensureListener() {
        if (selectionListener == null) {
            selectionListener = new ListListener(this);
            this.model.addPositionListener(selectionListener);
            this.model.addIndexListener(selectionListener);
        }
    }

    /**
     * When a model is replaced, the listener is removed from the old model and cleared, and scroll
     * offsets that would point past the new content are reset to 0. A new listener is attached
     * right away only if the list is initialized; otherwise initLayout attaches it.
     */
    public final void setModel(EpnsListener model) {
        if (this.model != null) {
            invalidateLayout(true);
            this.model.removePositionListener(selectionListener);
            this.model.removeIndexListener(selectionListener);
            this.model = model;
            selectionListener = null;
            if (((getScrollDimension()).height < (scrollY + getHeight()))) {
                setScrollY(0);
            }
            if (((getScrollDimension()).width < (scrollX + getWidth()))) {
                setScrollX(0);
            }
        }
        this.model = model;
        if (this.initialized) {
            ensureListener();
        }
        repaint();
    }

    public final int getVisibleCount() {
        return this.visibleCount;
    }

    /**
     * visibleCount caps how many items measureItems inspects, so raising it to 50 makes item sizes
     * account for up to 50 items.
     */
    public final void expandVisible() {
        this.visibleCount = 50;
    }
    
    public final void setRenderModel(EpnsListener renderer) {
        setRenderer(renderer);
    }

    /**
     * Clears the cached sizes and rebinds with the current renderer before switching. The new
     * renderer is measured lazily on the next getItemSize.
     */
    public final void setRenderer(EpnsListener renderer) {
        if (this.renderer != null) {
            this.cachedItemSize = null;
            this.cachedSelectedSize = null;
            this.invalidateLayout(true);
        }
        this.renderer = renderer;
    }

    public final EpnsListener getRenderer() {
        return this.renderer;
    }

    public int getOrientation() {
        return 0;
    }

    /**
     * Re-reads the selection mode and item gap from the theme. The renderer is refreshed through a
     * binding of the first value, or of an empty string when the model is empty, so it refreshes
     * even with no items; the renderer's current binding is refreshed as well.
     */
    public final void refresh() {
        this.selectionMode = Strings.getInstance().getThemeInt("fixedSelectionInt",
                this.selectionMode);
        this.itemGap = Strings.getInstance().getThemeInt("listItemGapInt", this.itemGap);

        EpnsListener binder = this.renderer;
        if (this.model.getSize() > 0) {
            Object element = this.model.getValue(0);
            binder.bindWith(this, element, 0, false).refresh();
        } else {
            binder.bindWith(this, "", 0, false).refresh();
        }

        Drawable binding = binder.getBinding();
        if (binding != null) {
            binding.refresh();
        }

        super.refresh();
    }

    /**
     * While the enclosing form keeps focus, the list keeps handling input even when asked to stop.
     */
    public final void setHandlesInput(boolean focused) {
        Form parent = getForm();
        if (parent != null) {
            super.setHandlesInput(focused || parent.keepsFocus());
        } else {
            super.setHandlesInput(focused);
        }
    }

    /**
     * Flips input handling and fires a press when it was on before the flip, matching game action
     * 8 in onKeyPress.
     */
    protected void toggleExpanded() {
        boolean expanded = handlesInput();
        setHandlesInput(!expanded);
        if (expanded) {
            notifyPressed();
        }
        repaint();
    }

    protected boolean supportsDrag() {
        return true;
    }


    public void onKeyPress(int key) {
        // Game actions 2, 5, 1 and 6 are left to onKeyRelease. Any other key with codes 49 through
        // 57 selects index key minus 49, e.g. 51 selects index 2, and fires a press when that
        // index exists.
        int keyAction = UiThread.getInstance().getGameAction(key);

        /*
         * Action 8 toggles focus
         */
        if (keyAction == 8) {
            boolean expanded = handlesInput();

            setHandlesInput(!expanded);

            if (expanded) {
                notifyPressed();
            }

            repaint();
            return;
        }

        /*
         * Jump to numbered position
         */
        if (keyNavigable) {
            if ((keyAction != 2) &&
                    (keyAction != 5) &&
                    (keyAction != 1) &&
                    (keyAction != 6)) {
                if ((key >= 49) && (key <= 57)) {
                    int i = key - 49;
                    if (i < this.model.getSize()) {
                        selectIndex(i);
                        notifyPressed();
                    }
                }
            }
        }
    }

    /**
     * Moves the selection one step per key release. Vertical lists step with actions 6 and 1 and
     * stop handling input on 2 or 5; horizontal lists use 5 and 2, swapped in right-to-left
     * layouts, and stop on 6 or 1. In modes 0 and 2 the ends are hard stops that also release
     * input; other modes wrap, e.g. with 4 items a forward step from 3 gives 0 in mode 1 but stays
     * at 3 in mode 0.
     */
    public void onKeyRelease(int key) {
        if (!handlesInput()) {
            return;
        }
        
        int keyAction = UiThread.getInstance().getGameAction(key);
        int posAction, negAction;
        if (getOrientation() != 1) {
            posAction = 6;
            negAction = 1;
            if ((keyAction == 2) || (keyAction == 5)) {
                setHandlesInput(false);
            }
        } else {
            // Horizontal
            if (rtl) {
                posAction = 2;
                negAction = 5;
            } else {
                posAction = 5;
                negAction = 2;
            }
            
            if ((keyAction == 6) || (keyAction == 1)) {
                setHandlesInput(false);
            }
        }
        int newSelection = this.model.getSelectedIndex();
        if (keyAction == negAction) {
            newSelection--;
            if (newSelection < 0) {
                if ((this.selectionMode != 0) &&
                        (this.selectionMode != 2)) {
                    newSelection = getItemCount() - 1;
                } else {
                    newSelection = 0;
                    setHandlesInput(false);
                }
            }
        } else if (keyAction == posAction) {
            newSelection++;
            if (newSelection >= getItemCount()) {
                if ((this.selectionMode != 0) &&
                        (this.selectionMode != 2)) {
                    newSelection = 0;
                } else {
                    newSelection = getItemCount() - 1;
                    setHandlesInput(false);
                }
            }
        }
        if (newSelection != this.model.getSelectedIndex()) {
            this.model.setIndex(newSelection);
            int dir;
            if (keyAction == posAction) {
                dir = 1;
            } else {
                dir = -1;
            }
            if (rtl) {
                if (getOrientation() == 1) {
                    dir = -dir;
                }
            }
            // Any fling still running is cut to zero first, so the new fling starts from a known
            // offset.
            if (this.dragOffset != 0) {
                this.dragOffset = 0;
                this.updateAnimation();
            }
            // With smooth scrolling the items are offset one item height against the move and then
            // eased back to rest, e.g. an item height of 20 gives dragOffset 20 and flingDistance
            // 20.
            if (this.isSmoothScrolling()) {
                this.dragOffset += dir * this.getItemSize(false).height;
                this.flingDistance = Math.abs(this.dragOffset);
                this.startFling();
            }
            if ((this.selectionMode == 0) ||
                    (this.selectionMode == 1)) {
                scrollToIndex(newSelection);
            }
            // Mode 2 scrolls to the neighbour one step further in the direction of travel, clamped
            // to the list bounds, so the next item stays visible as well.
            if (this.selectionMode == 2) {
                if (posAction == keyAction) {
                    scrollToIndex(Math.min(newSelection + 1, this.model.getSize() - 1));
                } else {
                    scrollToIndex(Math.max(newSelection - 1, 0));
                }
            }
        }
        repaint();
    }

    /**
     * Item slots are index times item size plus itemGap; the rect uses the selected item size.
     * Scrolling happens only when no ancestor scrolls or this list's own scrollbar is visible, and
     * only in modes below 9. The target keeps the current scrollX and adds itemGap to the height
     * so the gap below the item shows too.
     */
    void scrollToIndex(int index) {
        Rect rect;
        Size size = this.getItemSize(false);
        if (getOrientation() != 1) {
            rect = new Rect(this.position.x,
                    index * (size.height + itemGap),
                    this.getItemSize(true));
        } else {
            int x = index * (size.width + itemGap);
            if (rtl && hasOverflow()) {
                x = getScrollDimension().width - x - (size.width + itemGap);
            }
            rect = new Rect(x,
                    this.position.y,
                    getItemSize(true));
        }
        boolean insideContainer = false;
        Drawable parent = this.parent;
        while (parent != null) {
            if (parent.isScrollable()) {
                insideContainer = true;
                break;
            }
            parent = parent.parent;
        }
        if (!insideContainer || isScrollVisible()) {
            if (selectionMode < 9) {
                super.scrollTo(new Rect(scrollX, rect.y, rect.size.width, rect.size.height + itemGap), this);
            }
        }
    }

    /**
     * Registers the list with its form so updateAnimation runs, then creates an eased tween from 0
     * to flingDistance that starts now.
     */
    private void startFling() {
        Form parent = getForm();
        if (parent != null) {
            parent.registerAnimated(this);
        }
        this.flingAnimation = Tween.createEased(0, flingDistance, getAnimationDuration());
        this.flingAnimation.startTime = System.currentTimeMillis();
    }

    /**
     * Returns the slot of one item in result, relative to the list. The selected slot is taller by
     * selSize.height minus eltSize.height. selAbove says whether that extra height is counted
     * above the item.
     */
    private void layoutItem(int index, int w, Rect result,
            Size eltSize, Size selSize, boolean selAbove) {
        Style spacing = getStyle();
        int top = spacing.getPadding(false, 0);
        int pad = spacing.getPadding(false, 1);
        if (rtl) {
            pad += getSideGap();
        }
        int selectedIndex = getSelectedOrFirst();

        int selectedHeight = selSize.height;
        result.x = pad;
        result.size.height = eltSize.height;
        result.size.width = w;

        int contentHeight = (getHeight() - spacing.getPadding(false, 0) -
                spacing.getPadding(false, 2));
        // One row is the item height plus the gap. wrapAdjust is the total length of all rows plus
        // the selected item's extra height, the distance adjustOffset moves an item to wrap it
        // around.
        int layoutHeight = eltSize.height + this.itemGap;
        int wrapAdjust = (model.getSize() * layoutHeight) +
                (selectedHeight - eltSize.height);
        int deltaHeight = 0;
        int pos;
        switch (selectionMode) {
            // Centres the selected row in the content height, e.g. content 100, row 22, extra 10:
            // the selected item sits at 50 - 32/2 = 34 and the next one at 56, or 66 when counted
            // below the selection.
            case 12:
                pos = (
                        contentHeight / 2) - (
                                layoutHeight + (
												selectedHeight - eltSize.height)) / 2 + (index - selectedIndex) * layoutHeight;

                if (!selAbove) {
                    pos += selectedHeight - eltSize.height;
                }
                pos = adjustOffset(pos, wrapAdjust, contentHeight, layoutHeight);
                break;
            // Mode 11 moves the selected row to the bottom of the content and falls through to
            // mode 10's formula, where deltaHeight 0 keeps the selected row at the top.
            case 11:
                deltaHeight = contentHeight - (layoutHeight + (selectedHeight - eltSize.height));
            case 10:
                pos = deltaHeight + ((index - selectedIndex) * layoutHeight);
                if ((index - selectedIndex) > 0) {
					pos += selectedHeight - eltSize.height;
                }
                pos = adjustOffset(pos, wrapAdjust, contentHeight, layoutHeight);
                break;
            // Modes below 10 stack rows from the top, e.g. index 3 with row 22 starts at 66, or 76
            // when the selection's extra 10 pixels lie above it.
            default:
                pos = index * layoutHeight;

                if (!selAbove) {
                    pos += selectedHeight - eltSize.height;
                }
        }
        result.y = pos + top;

        if (index == selectedIndex) {
            result.size.height += selectedHeight - eltSize.height;
        }
    }

    /**
     * The drag offsets taken modulo one row give the pixels the items are currently moved by.
     * Example: amount 120, len 100, row 22, offset 0: pos 110 becomes -10 and pos -30 becomes 90.
     */
    private int adjustOffset(int pos, int amount, int len, int layoutHeight) {
    	// Wrap positions that leave the visible range around to the other end.
        int offset = dragOffset % layoutHeight + dragRemainder % layoutHeight;
        if ((pos + offset) >= (len)) {
            pos -= amount;
        } else if ((pos + offset) < ((1 - (layoutHeight)))) {
            pos += amount;
        }
        return pos;
    }
    
    /**
     * Paints in two passes after translating to the list position, plus the drag offset in modes
     * above 9. The first pass paints backgrounds of items in the clip and records the first and
     * last painted index; the second pass paints their content and borders. The selected item and
     * the focus highlight are painted around those passes in a fixed order.
     */
    public void paint(final Graphics g) {
        Strings.getInstance().getLookAndFeel();
        Rect elementRect = new Rect();
        Style spacing = getStyle();
        int w = getWidth()
                - spacing.getPadding((rtl), 3)
                - spacing.getPadding((rtl), 1)
                - getSideGap();
        if (hasOverflow()) {
            w = Math.max(w, getScrollDimension().width
                    - spacing.getPadding((rtl), 3)
                    - spacing.getPadding((rtl), 1)
                    - getSideGap());
        }

        final int count;
        final Size eltSize;
        // An empty model paints only the empty state and returns before any translation, so
        // nothing needs undoing.
        if ((count = getItemCount()) == 0) {
            paintEmpty(g);
            return;
        }

        int gx = this.position.x;
        int gy = this.position.y;
        g.translate(gx, gy);

        int dragY = gy;
        eltSize = getItemSize(false);
        if ((selectionMode > 9)
                && ((this.dragOffset != 0) ||
                        super.dragging)) {
            dragY += (dragOffset + dragRemainder);
            g.translate(0, dragOffset + dragRemainder);
        }

        // Local first and last indexes painted in this pass, unrelated to the drag-tracking field
        // of the same name.
        int topIndex = 0;
        boolean foundTop = false;
        int botBound = count;

        int clipX = 0;
        int clipY = 0;

        /*
         * Paint all visible items from start to end
         */
        Object value = this.model.getValue(0);

        Drawable selC;
        final Drawable elementC;
        // Bindings reused for every background in the first pass: the selected value bound as
        // selected, or the first value when the selection is out of range.
        int sel = getSelectedIndex();
        if ((sel >= 0) && (sel < count)) {
            selC = renderer.bindWith(this, this.model.getValue(sel), 0, true);
        } else {
            selC = renderer.bindWith(this, value, 0, true);
        }
        elementC = renderer.bindWith(this, value, 0, false);

        clipX = g.getClipX();
        clipY = g.getClipY();
        int clipWidth = g.getClipWidth();
        int clipHeight = g.getClipHeight();

        int startIndex = 0;
        // In modes below 9 the loop starts one item before the item under the clip's top-left
        // corner; the corner is moved by the list width in right-to-left layouts.
        if (selectionMode < 9) {
            int lx = clipX + getAbsoluteX();
            if (rtl) {
                lx += getWidth();
            }
            int startIndexOption = indexAt(lx,
                    clipY + getAbsoluteY());
            if (startIndexOption > 1) {
                startIndex = startIndexOption - 1;
            }
        }
        for (int i = startIndex; i < count; i++) {
            // The selected item, when no fling is running, is only recorded in the range here; its
            // background and content are painted separately below.
            if (i == getSelectedOrFirst()
                    && (this.dragOffset == 0)) {
                if (!foundTop) {
                    topIndex = i;
                }
                botBound = i;
                foundTop = true;
            } else {
                layoutItem(i, w, elementRect, eltSize, getItemSize(true),
                        (i <= getSelectedOrFirst()));

                if (elementRect.intersects(clipX, clipY, clipWidth,
                        clipHeight)) {
                    if (!foundTop) {
                        topIndex = i;
                    }
                    botBound = i;

                    if (i == getSelectedOrFirst()) {
                        paintChildNoBorder(g,
                                selC,
                                elementRect.x,
                                elementRect.y,
                                elementRect.size.width,
                                elementRect.size.height);
                    } else {
                        paintChildNoBorder(g,
                                elementC,
                                elementRect.x,
                                elementRect.y,
                                elementRect.size.width,
                                elementRect.size.height);
                    }
                    foundTop = true;
                } else if (foundTop && (selectionMode < 9)) {
                    break;
                }
            }
        }

        // Decides whether the selected item is painted on its own: yes when no fling is running on
        // a non-empty model, or when the renderer has no binding in a mode below 9.
        boolean paintLastClip = ((renderer.getBinding() == null) &&
                (selectionMode < 9)) ||
                ((this.dragOffset == 0) &&
                        (this.model.getSize() > 0));

        /*
         * Compute rect of selected element for reuse.
         */
        Rect selRect = new Rect();
        layoutItem(getSelectedOrFirst(), w, selRect, eltSize,
                getItemSize(true), true);
        final Size selRectSize = selRect.size;

        if (paintLastClip) {
            paintChildNoBorder(g,
                    renderer.bindWith(this,
                    this.model.getValue(getSelectedOrFirst())
                    , getSelectedOrFirst(), true),
                    selRect.x, selRect.y,
                    selRectSize.width, selRectSize.height);
        }

        // drawSelectionFirst puts the focus highlight beneath the item contents; otherwise it is
        // painted over them after the second pass.
        if (drawSelectionFirst) {
            paintSelected(g, w, elementRect, eltSize);
        }

        // Second pass over the recorded range, binding each value with its own index and painting
        // content and border.
        for (int i = topIndex; i <= botBound; i++) {
            if (i == getSelectedOrFirst()
                    && (this.dragOffset == 0)) {
                continue;
            }

            layoutItem(i, w, elementRect, eltSize, getItemSize(true),
                    (i <= getSelectedOrFirst()));

            value = this.model.getValue(i);

            Drawable c = renderer.bindWith(this, value, i, false);
            c.setVisible(true);
            final Size r;
            paintChild(g, c,
                    elementRect.x,
                    elementRect.y,
                    (r = elementRect.size).width,
                    r.height);
        }

        if (paintLastClip) {
            paintChild(g,
                    renderer.bindWith(this,
                    this.model.getValue(getSelectedOrFirst()),
                    getSelectedOrFirst(), true),
                    selRect.x,
                    selRect.y,
                    selRectSize.width,
                    selRectSize.height);
        }

        if (!drawSelectionFirst) {
            paintSelected(g, w, elementRect, eltSize);
        }

        // Undoes both translations at once, since dragY holds the position plus any drag offset.
        g.translate(-gx, -dragY);
    }

    /**
     * Paints the focus highlight through the renderer's current binding, only when the list is not
     * cyclic or its scrollbar is visible and the UI thread asks for focus to be painted. The y
     * position has the drag offset removed so the highlight stays still while the items move under
     * the translation.
     */
    private void paintSelected(Graphics g, int w, Rect elementRect,
            Size eltSize) {
        if (!cyclic || isScrollVisible()) {
            if (UiThread.getInstance().shouldPaintFocus(this)) {
                layoutItem(getSelectedOrFirst(), w, elementRect, eltSize,
                        getItemSize(true), true);
                final Size r;
                Drawable c = renderer.getBinding();
                if (c != null) {
                    c.setVisible(true);
                    int xa = elementRect.x;
                    int ya = elementRect.y - (dragOffset + dragRemainder);
                    int cw = (r = elementRect.size).width;
                    int ch = r.height;
                    paintChildNoBorder(g, c, xa, ya, cw, ch);
                    paintChild(g, c, xa, ya, cw, ch);
                }
            }
        }
    }

    /**
     * Fits the child into the slot inside its own margins, lays it out, clips to it, and paints
     * its content and any non-transparent border. The caller's clip is saved and restored, so
     * painting one child cannot shrink the clip for the next.
     */
    private void paintChild(Graphics g, Drawable c, int x, int y, int w, int h) {
        final Style spacing;
        final int left = (spacing = c.getStyle()).getMargin(rtl, 1);
        final int top = spacing.getMargin(false, 0);
        c.setWidth(w - left - spacing.getMargin(rtl, 3));
        c.setHeight(h - top - spacing.getMargin(false, 2));
        c.setX(x + left);
        c.setY(y + top);
        Form.layoutTree(c);

        int px = g.getClipX();
        int py = g.getClipY();
        int pcw = g.getClipWidth();
        int pch = g.getClipHeight();
        g.clipRect((c.position.x), c.position.y, c.getWidth(),
                c.getHeight());
        c.paint(g);
        Border border = spacing.border;
        if (border != null && !border.isTransparent()) {
            c.paintBorder(g);
        }
        g.setClip(px, py, pcw, pch);
    }

    /**
     * Same placement and clip handling as paintChild, but only the background is painted; paint
     * uses it in its first pass so item backgrounds lie under all contents.
     */
    private void paintChildNoBorder(Graphics g,
            Drawable c, int x, int y, int w, int h) {
        final Style spacing;
        final int left = (spacing = c.getStyle()).getMargin(rtl, 1);
        final int top = spacing.getMargin(false, 0);
        c.setWidth(w - left - spacing.getMargin(rtl, 3));
        c.setHeight(h - top - spacing.getMargin(false, 2));
        c.setX(x + left);
        c.setY(y + top);
        Form.layoutTree(c);

        int px = g.getClipX();
        int py = g.getClipY();
        int pcw = g.getClipWidth();
        int pch = g.getClipHeight();
        g.clipRect((c.position.x), c.position.y, c.getWidth(),
                c.getHeight());
        c.paintBackground(g);
        g.setClip(px, py, pcw, pch);
    }

    /**
     * Listeners go straight to the model, so they are lost if the model is replaced.
     */
    public final void addSelectionListener(IndexListener listener) {
        this.model.addIndexListener(listener);
    }

    public final void addItemListener(PlacementListener listener) {
        this.itemListeners.addListener(listener);
    }

    public final void removeItemListener(PlacementListener listener) {
        this.itemListeners.removeListener(listener);
    }

    /**
     * No press is fired while disabled or while a drag is active. A popup list closes its dialog
     * first, then the superclass press, the item listeners and the optional press sound follow.
     */
    protected final void notifyPressed() {
        if (!isEnabled()) {
            return;

        }
        if (UiThread.getInstance().isDragActive()) {
            return;

        }
        if (isPopup) {
            ((Dialog) getForm()).dispose();
        }

        super.notifyPressed();

        Placement placement = new Placement(this);
        this.itemListeners.fireEvent(placement);
        
        UiThread thread = UiThread.getInstance();
        if (thread.isBuiltinSoundsEnabled()) {
            thread.playBuiltinSound("press");
        }
    }

    /**
     * With autoScroll set, the list starts handling input as soon as it is attached.
     */
    protected void onAttach() {
        super.onAttach();
        if (autoScroll) {
            this.setHandlesInput(true);
        }
    }

    protected final void resetState() {
        super.resetState();
    }

    public final int getItemGap() {
        return this.itemGap;
    }

    public static Object getNullValue() {
        return null;
    }

    /**
     * Empty models get a placeholder label size that is not cached, so real items are measured
     * once they exist.
     */
    private Size getItemSize(boolean selected) {
        if (selected) {
            if (cachedSelectedSize == null) {
                if (this.model.getSize() == 0) {
                    return new Label("XXXXXX").getPreferredSize();
                }
                cachedSelectedSize = measureItems(true);
            }
            return cachedSelectedSize;
        } else {
            if (cachedItemSize == null) {
                if (this.model.getSize() == 0) {
                    return new Label("XXXXXX").getPreferredSize();
                }
                cachedItemSize = measureItems(false);
            }
            return cachedItemSize;
        }
    }

    /**
     * Takes the widest and tallest preferred size among the first visibleCount items, then adds
     * the margins of the first item's style on each axis; e.g. items 40x18 and 60x20 with margins
     * of 1 on each side give 62x22.
     */
    private Size measureItems(boolean selected) {
        int maxWidth = 0;
        int maxHeight = 0;
        Size eltDimension;
        int maxIndex = Math.min(visibleCount, model.getSize());
        int yOffset = 0;

        int xOffset = 0;
        for (int i = 0; i < maxIndex; i++) {
            final Drawable elementC = this.renderer.bindWith(this,
                    this.model.getValue(i), i, selected);
            if (elementC instanceof Container) {
                elementC.invalidateLayout(true);
            }
            eltDimension = elementC.getPreferredSize();

            maxWidth = Math.max(maxWidth, eltDimension.width);
            maxHeight = Math.max(maxHeight, eltDimension.height);

            if (i == 0) {
                final Style spacing;
                yOffset = (spacing = elementC.getStyle()).getMargin(0) + spacing.getMargin(2);
                xOffset = spacing.getMargin(1) + spacing.getMargin(3);
            }
        }
        return new Size(maxWidth + xOffset, maxHeight + yOffset);
    }

    protected final void selectAt(int x, int y) {
        int i = indexAt(x, y);
        if (i >= 0) {
            this.model.setIndex(i);
        }
    }

    /**
     * In modes above 9 with smooth scrolling, a press during a drag writes the tracked item to the
     * model and stops the scroller, so the list stops where it is. A press in a mode below 9
     * selects the item under the pointer.
     */
    public void pointerPressed(int x, int y) {
        if ((selectionMode > 9) &&
                isSmoothScrolling()) {
            lastDragY = y;
            if (super.dragging) {
                int i = this.getSelectedOrFirst();
                this.model.setIndex(i);
                this.scroller = null;
                dragRemainder = 0;
            }
            this.topIndex = this.model.getSelectedIndex();
        }
        super.dragging = false;
        int oldSelection = this.model.getSelectedIndex();
        int selectIndexOption;
        if (((selectIndexOption = indexAt(x, y)) >= 0) &&
                (selectionMode < 9)) {
            this.model.setIndex(selectIndexOption);
        }
        this.selectionChanged = (oldSelection == selectIndexOption);
        super.pointerPressed(x, y);
    }

    /**
     * Before the drag is marked as started, the item under the first pointer is selected; the
     * movement is then applied by scrollBy.
     */
    public void onDrag(int[] xs, int[] ys) {
        beginDrag();
        int selectIndexOption;
        if (!super.dragging &&
                ((selectIndexOption = indexAt(xs[0], ys[0])) >= 0)) {
            this.model.setIndex(selectIndexOption);
        }
        scrollBy(xs[0], ys[0]);
    }

    public void pointerDragged(int x, int y) {
        scrollBy(x, y);
    }

    /**
     * Modes below 9 scroll through the superclass. Above 9 the movement is added to dragRemainder
     * and topIndex steps and wraps on each full item height, e.g. height 20, remainder -5, 18
     * pixels up: -23 moves topIndex on one and leaves -3. Without smooth scrolling the pointer
     * just selects.
     */
    private void scrollBy(int x, int y) {
        if (isSmoothScrolling()) {
            if (selectionMode < 9) {
                super.pointerDragged(x, y);
            } else {
                if (!super.dragging) {
                    super.dragging = true;
                }

                int pxAmount = y;

                Size itemSize = getItemSize(false);
                
                int overflow = itemSize.height;
                this.dragRemainder -= (lastDragY - pxAmount);
                lastDragY = pxAmount;
                if (dragRemainder <= -overflow) {
                    topIndex++;
                    if (topIndex >= this.model.getSize()) {
                        topIndex = 0;
                    }
                } else if (dragRemainder >= overflow) {
                    topIndex--;
                    if (topIndex < 0) {
                        topIndex = this.model.getSize() - 1;
                    }
                }
                dragRemainder %= overflow;
            }
        } else {
            int selectIndexOption;
            if (((selectIndexOption = indexAt(x, y)) >= 0)) {
                this.model.setIndex(selectIndexOption);
            }
        }
    }

    /**
     * Converts absolute coordinates to list coordinates. Modes from 9 up test each item's slot in
     * turn. Others work from the selected slot, e.g. rows 22, selected 2 at y 44 with height 30: y
     * 30 gives 1 and y 80 gives 3. Results outside the model give -1.
     */
    private int indexAt(int x, int y) {
        int result = -1;

        int count = this.model.getSize();
        final Style spacing = getStyle();
        final Size eltSize = getItemSize(false);
        final Size selSize = getItemSize(true);

        final Rect elementRect = new Rect();
        int w = (getWidth() - spacing.getPadding(false, 3)
                - spacing.getPadding(false, 1) - getSideGap());
        if (hasOverflow()) {
            w = Math.max(w, getScrollDimension().width - spacing.getPadding(false, 3)
                    - spacing.getPadding(false, 1) - getSideGap());
        }

        y -= (getAbsoluteY());
        x -= (getAbsoluteX());

        if (selectionMode >= 9) {
            for (int i = 0; i < count; i++) {
                layoutItem(i, w, elementRect, eltSize, selSize, true);
                if ((elementRect.x <= x) && (elementRect.y <= y) &&
                        (elementRect.x + elementRect.size.width >= x) &&
                        (elementRect.y + elementRect.size.height >= y)) {
                    result = i;
                    break;
                }
            }
        } else {
            layoutItem(getSelectedIndex(), w, elementRect, eltSize, getItemSize(true),
                    true);

            if (y < (elementRect.y)) {

                result = (y / (eltSize.height + this.itemGap));
            } else {

                int i = getSelectedIndex();
                if (y < (elementRect.y +
                        selSize.height)) {
                    result = i;
                } else {
                    result = i + 1 + ((y - (elementRect.y +
                            selSize.height)) /
                            (eltSize.height + this.itemGap));
                }
            }
        }

        if (result < 0 || result >= getItemCount()) {
            result = -1;

        }
        return result;
    }

    /**
     * Passes true so the end of a drag only finishes scrolling and never fires an item click.
     */
    public void onDragEnd(int[] xs, int[] ys) {
        animateTo(xs[0], ys[0], true);
    }

    /**
     * After a drag in modes above 9, an accelerated tween runs from -dragRemainder across the full
     * list length at the measured drag speed. lastDragY is set to dragRemainder, so the first
     * tween step adds nothing. Without a drag, a release on an item clicks the selected item as
     * described below.
     */
    private void animateTo(int x, int y, boolean animateScroll) {
        if (super.dragging) {
            if (selectionMode < 9) {
                super.pointerReleased(x, y);
            } else {
                // Animate it
                boolean vertical = getOrientation() == 0;
                float speed = UiThread.getInstance().getDragSpeed( vertical );
                if( vertical ) {
                  this.scroller = Tween.createAccelerated( -dragRemainder,
                      ( getItemSize( false ).height ) * this.model.getSize(),
                      speed );
                } else {
                  this.scroller = Tween.createAccelerated( -dragRemainder,
                      ( getItemSize( false ).width ) * this.model.getSize(),
                      speed );
                }

                lastDragY = dragRemainder;
                Form parent = getForm();
                if (parent != null) {
                    parent.registerAnimated(this);
                }
                this.scroller.startTime = System.currentTimeMillis();
            }
        } else {
            int selectIndexOption;
            // Clicks only on a plain release over an item, when the mode is below 9 and
            // wasAtSelection is set, or when selectionChanged is set.
            if (!animateScroll && ((selectIndexOption = indexAt(x, y)) >= 0) &&
                    ((wasAtSelection && (selectionMode < 9)) ||
                    selectionChanged)) {
                // Forward the release to the selected item and fire a press
                Drawable binding = renderer.bindWith(this,
                        getSelectedItem(), getSelectedIndex(), true);
                Style spacing = getStyle();
                int w = (getWidth() -
                        spacing.getPadding((rtl), 3) - spacing.getPadding((rtl), 1) - getSideGap());
                Rect elementRect = new Rect();
                Size eltSize = getItemSize(false);
                layoutItem(getSelectedIndex(), w, elementRect, eltSize,
                        getItemSize(true), true);

                int ex = getAbsoluteX();
                int ex2 = elementRect.x;
                int ey = getAbsoluteY();
                int ey2 = elementRect.y;

                // The pointer is made relative to the selected item's slot and the binding is
                // moved to 0,0, so both use the same coordinates; inside a container the component
                // under the pointer gets the press and release.
                x = x - ex - ex2;
                y = y - ey - ey2;

                Drawable clickC = binding;
                binding.setX(0);
                binding.setY(0);
                if (clickC instanceof Container) {
                    Drawable replacement = ((Container) clickC).
                            getComponentAt(x, y);
                    if (replacement != null) {
                        clickC = replacement;
                    }
                }
                clickC.pointerPressed(x, y);
                clickC.pointerReleased(x, y);
                this.notifyPressed();
            }
        }
    }

    public void pointerReleased(int x, int y) {
        animateTo(x, y, false);
    }

    /**
     * Adds the data-source label's size to the list's preferred size while the model is empty,
     * otherwise uses the look and feel size alone.
     */
    protected Size getContentBounds() {
        if (isEmpty() && getDataSource() != null) {
            final Size m = Strings.getInstance().getLookAndFeel().getListPreferredSize(this);
            Size b = getDataSource().getPreferredSize();
            return new Size(m.width + b.width,
                    m.height + b.height);
        }
        return Strings.getInstance().getLookAndFeel().getListPreferredSize(this);
    }

    public final void setSingleSelectionMode() {
        this.selectionMode = 1;
    }

    /**
     * While dragOffset is nonzero a fling is still running, so the list stays registered for
     * animation.
     */
    protected final void deregisterAnimated() {
        if( this.dragOffset == 0 ) {
          super.deregisterAnimated();
        }
    }

    /**
     * Advances whichever motion is active. A fling moves dragOffset back toward 0, e.g. offset 20
     * and tween value 5 give 15, and clears the tween at 0. The post-drag scroller folds movement
     * into topIndex like scrollBy. When it finishes, any leftover pixels become a fling, topIndex
     * is selected and dragging ends.
     */
    public final boolean updateAnimation() {
        boolean needsDraw = super.updateAnimation();
        if (this.dragOffset != 0 &&
                flingAnimation != null &&
                !super.dragging) {
            if (dragOffset < 0) {
                this.dragOffset = Math.min(flingAnimation.getValue() -
                        this.flingDistance, 0);
            } else {
                this.dragOffset = Math.max(this.flingDistance -
                        flingAnimation.getValue(), 0);
            }

            if (this.dragOffset == 0) {
                flingAnimation = null;
                deregisterAnimated();
            }
            needsDraw = true;
        } else if (scroller != null) {
            int scrollAmount = -scroller.getValue();
            /*
             * Compute scroll movement
             * Perform cyclic movement.
             */
            dragRemainder -= (lastDragY - scrollAmount);
            lastDragY = scrollAmount;
            int elementHeight = getItemSize(false).height;
            if (dragRemainder <= -elementHeight) {
                topIndex++;
                if (topIndex >= this.model.getSize()) {
                    topIndex = 0;
                }
                lastDragY = scrollAmount;
            } else if (dragRemainder >= elementHeight) {
                topIndex--;
                if (topIndex < 0) {
                    topIndex = this.model.getSize() - 1;
                }
                lastDragY = scrollAmount;
            }
            dragRemainder %= elementHeight;
            if (scroller.isFinished()) {
                this.deregisterAnimated();
                if (dragRemainder != 0) {
                    if (dragRemainder < 0) {
                        flingDistance = -dragRemainder;
                    } else {
                        flingDistance = dragRemainder;
                    }
                    this.dragOffset =
                            dragRemainder;
                    startFling();
                    dragRemainder = 0;
                }
                selectIndex(topIndex);
                super.dragging = false;
                scroller = null;
            }
            needsDraw = true;
        }

        return needsDraw;
    }

    protected final int getSnappedHeight() {
        Size itemSize = getItemSize(false);
        int margin = this.itemGap;
        int step = itemSize.height + margin;

        return snapToGap(scrollY, step);
    }

    /**
     * Snaps to the nearest multiple of step unless the remainder lies within 2 pixels below a full
     * step, e.g. step 20: 47 gives 40, 55 gives 60, 58 stays 58.
     */
    private static int snapToGap(int measured, int step) {
        int rem;
        if (Math.abs((rem = measured % step) - step) > 2) {
            // More than a little off, snap to the nearest step.
            if (rem > step / 2) {
                return measured + step - rem;
            } else {
                return measured - rem;
            }
        } else {
            return measured;
        }
    }

    /**
     * Horizontal counterpart of getSnappedHeight, using the item width plus itemGap as the step.
     */
    protected final int getSnappedWidth() {
        Size itemSize = getItemSize(false);
        int margin = this.itemGap;
        int step = itemSize.width + margin;

        return snapToGap(scrollX, step);
    }

    /**
     * The element size appears only once it has been measured, and orientation is always reported
     * as 0.
     */
    protected final String describe() {
        String elt = "element size = ";

        if (this.cachedItemSize != null) {
            elt += this.cachedItemSize.toString();
        }

        return
                super.describe() +
                ", " +
                elt +
                ", itemGap = " +
                itemGap +
                ", orientation = 0, selected index = " +
                getSelectedIndex() +
                ", size = " +
                getItemCount();
    }

    public final Strings getTheme() {
        return super.getTheme();
    }

    public final void applyStyle(String style, Strings theme) {
        super.applyStyle(style, theme);
    }
    
    final Label getDataSource() {
        return dataSource;
    }

    final void setDataSource(Label dataSource) {
        this.dataSource = dataSource;
    }
    
    final boolean isEmpty() {
        return (model.getSize() == 0) ? true : false;
    }   
}
