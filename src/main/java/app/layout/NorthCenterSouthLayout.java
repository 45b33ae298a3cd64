/*
 * Lays out exactly three children of a container as a vertical stack. Child 0 goes at the top and
 * child 2 at the bottom, and child 1 takes the space left between them. Each child spans the
 * padded width less its own left and right margins. The side children get their preferred height,
 * capped at the container's height. preferredLayoutSize takes the widest child and adds all
 * heights. Both entry points throw IllegalStateException unless the container has three children.
 */
package app.layout;

import app.geom.Size;
import ui.layout.LayoutManager;
import ui.list.Container;
import ui.list.Drawable;
import theme.Style;

// Style sides are indexed 0 top, 1 left, 2 bottom, 3 right
public final class NorthCenterSouthLayout extends LayoutManager
{
	public void layoutContainer(Container container)
	{
		checkThreeChildren(container);
		
		Style baseStyle = container.getStyle();
		// baseX and baseY are the top-left inner corner. height and width start as the bottom and
		// right inner edges, not as sizes.
		int baseX = baseStyle.getPadding(container.rightToLeft, 1);
		int baseY = baseStyle.getPadding(false, 0);
		int height = container.getOuterHeight() - container.getBottomGap() - baseStyle.getPadding(false, 2);
		int width = container.getOuterWidth() - container.getSideGap() - baseStyle.getPadding(container.rightToLeft, 3);
		int contentHeight = container.getHeight();
		
		Drawable north = container.getChild(0);
		Drawable center = container.getChild(1);
		Drawable south = container.getChild(2);

		// north
		layoutSideComponent(container, north, width, baseX, contentHeight);
		north.setY(baseY + north.getStyle().getMargin(false, 0));
		// baseY moves past north's top margin, height and bottom margin, so it marks where the
		// center region starts.
		baseY += north.getHeight() + north.getStyle().getMargin(false, 0) + north.getStyle().getMargin(false, 2);
		
		// south
		layoutSideComponent(container, south, width, baseX, contentHeight);
		// South is bottom-aligned against the inner edge. height then shrinks by south's whole
		// margin box so it marks the lower limit for the center.
		south.setY(height - south.getHeight() - south.getStyle().getMargin(false, 2));
		height -= south.getHeight() + south.getStyle().getMargin(false, 0) + south.getStyle().getMargin(false, 2);
		
		// center
		width -= baseX + center.getStyle().getMargin(false, 1) + center.getStyle().getMargin(false, 3);
		height -= baseY + center.getStyle().getMargin(false, 0) + center.getStyle().getMargin(false, 2);
		baseX += center.getStyle().getMargin(container.rightToLeft, 1);
		baseY += center.getStyle().getMargin(false, 0);
		
		center.setWidth(width);
		center.setHeight(height);
		center.setX(baseX);
		center.setY(baseY);
	}
	
	private static void layoutSideComponent(Drawable container, Drawable drawable, int width, int baseX, int contentHeight)
	{
		drawable.setWidth(width - baseX - drawable.getStyle().getMargin(false, 1) - drawable.getStyle().getMargin(false, 3));
		// A side child never gets taller than the container's height, even if it prefers more.
		drawable.setHeight(Math.min(contentHeight, drawable.getPreferredSize().height));
		drawable.setX(baseX + drawable.getStyle().getMargin(container.rightToLeft, 1));
	}
	
	public Size preferredLayoutSize(Container container)
	{
		checkThreeChildren(container);
		
		Drawable north = container.getChild(0);
		Drawable center = container.getChild(1);
		Drawable south = container.getChild(2);
		
		// Width is the widest child with its margins plus horizontal padding; height is the three
		// margin-inclusive heights stacked plus vertical padding.
		int width = Math.max(Math.max(preferredWidth(north), preferredWidth(center)), preferredWidth(south));
		width += container.getStyle().getPadding(false, 1) + container.getStyle().getPadding(false, 3);
		int height = preferredHeight(north) + preferredHeight(center) + preferredHeight(south);
		height += container.getStyle().getPadding(false, 0) + container.getStyle().getPadding(false, 2);
		
		return new Size(width, height);
	}
	
	private static void checkThreeChildren(Container container)
	{
		if (container.getChildCount() != 3)
				throw new IllegalStateException("Container must have North, Center and South");
	}
	
	private static int preferredWidth(Drawable component)
	{
		return component.getPreferredSize().width
				+ component.getStyle().getMargin(false, 1)
				+ component.getStyle().getMargin(false, 3);
	}
	
	private static int preferredHeight(Drawable component)
	{
		return component.getPreferredSize().height
				+ component.getStyle().getMargin(false, 0)
				+ component.getStyle().getMargin(false, 2);
	}
}
