package listview;

import app.common.EpnsListener;
import app.geom.Size;
import app.event.Placement;
import ui.list.Drawable;
import ui.list.Graphics;
import ui.list.UiThread;

final class ListRow extends Drawable {
	private final ListContainer owner;
	private int index;

	ListRow(ListContainer owner, int index) {
		this.owner = owner;
		this.focusable = true;
		this.index = index;
	}

	public final void refreshIndex() {
		this.index = layout.indexOf(this);
	}

	protected final void selectIndex() {
		owner.getModel().setIndex(index);
	}

	public final void onShow(Graphics g) {
	}

	public final void onHide(Graphics g) {
	}

	public final void paintContent(Graphics g) {
		Drawable drawable = owner.rendererOf(owner).bind(owner, owner.getModel(), owner.getModel().getValue(index), index, isSelected());
		drawable.setHAlign(align.horizontal);
		drawable.setVAlign(align.vertical);
		drawable.setColor(getColor());
		drawable.setFont(getFont());
		drawable.paint(g);
	}

	public final void onResize(int width, int height) {
		super.onResize(width, height);
		if(!resizing) {
			owner.listenersOf(owner).add(new Placement(owner, width, height));
		}
	}

	public final void onKeyPress(int code) {
		super.onKeyPress(code);
		if(UiThread.current().getKeyAction(code) == 8) {
			owner.listenersOf(owner).add(new Placement(owner, code));
		}
	}

	public final Size getContentSize() {
		EpnsListener model = owner.getModel();
		return owner.rendererOf(owner).bind(owner, model, model.getValue(index), index, isSelected()).measure();
	}
}
