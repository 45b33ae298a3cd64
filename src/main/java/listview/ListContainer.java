/*
 * Keeps one ListRow child per model item and paints each row through a shared renderer. setModel
 * swaps models and resizes the children with syncChildren while holding the model's lock. Once the
 * container is initialized, setModel also registers a ListModelObserver, so later item changes
 * resize the rows and selection changes move focus. The static accessors let ListRow and the
 * observer reach the renderer, the model and the placement listeners.
 */
package listview;

import app.common.EpnsListener;
import ui.layout.LayoutManager;
import app.event.PlacementListener;
import app.listener.ListenerList;
import ui.list.Container;
import ui.list.Drawable;

public final class ListContainer extends Container {
	private EpnsListener renderer = new ListRenderer();
	private EpnsListener model;
	private ListModelObserver modelListener;
	private ListenerList listeners = new ListenerList();

	private void initialize(EpnsListener model) {
		setModel(model);
		setName("ContainerList");
		setFocusable(true);
	}

	public ListContainer() {
		this(new ListModel());
	}

	public ListContainer(EpnsListener model) {
		initialize(model);
	}
	
	public ListContainer(LayoutManager layout, EpnsListener model) {
		super(layout);
		initialize(model);
	}

	public final void setRenderer(EpnsListener renderer) {
		this.renderer = renderer;
		invalidate();
	}

	/**
	 * Rows are added or removed only at the end, so existing rows keep their indices; e.g. with 2
	 * children and a model of size 5, rows for indices 2, 3 and 4 are added, while a model of size
	 * 1 removes the last child until one is left.
	 */
	private void syncChildren() {
		int childCount = children.size();
		int size = model.getSize();

		if(childCount == size) {
			return;
		}

		if(childCount < size) {
			for(int i = childCount; i < size; i++) {
				add(new ListRow(this, i));
			}
		} else {
			while(children.size() > size) {
				remove(getChild(children.size() - 1));
			}
		}
	}

	/**
	 * Running setModel again here registers the observer, which the constructor's call skips while
	 * the container is not yet initialized.
	 */
	protected final void onAttach() {
		setModel(model);
	}

	public final EpnsListener getModel() {
		return model;
	}

	public final void addListener(PlacementListener listener) {
		listeners.addListener(listener);
	}

	protected final void focusSelected() {
		if(model != null) {
			Drawable drawable;
			synchronized(model) {
				int index;
				// The selection is focused only when it falls inside both the model size and the
				// existing children.
				if((index = model.getSelectedIndex()) >= 0 && index < model.getSize() && (drawable = getChild(index)) != null) {
					drawable.focus();

				}
			}
		}
	}

	/**
	 * Listens for both changes to the list, and to the selection.
	 */
	public final void setModel(EpnsListener model) {
		// Detaching from the old model first stops it from resizing or refocusing this container
		// after the swap.
		if(this.model != null) {
			this.model.removePositionListener(modelListener);
			this.model.removeIndexListener(modelListener);
			modelListener = null;
		}
		this.model = model;
		synchronized(model) {
			syncChildren();
		}
		if(initialized && modelListener == null) {
			modelListener = new ListModelObserver(this);
			this.model.addPositionListener(modelListener);
			this.model.addIndexListener(modelListener);
		}
		invalidate();
	}

	public final Object getSelectedItem() {
		int selectionIndex = model.getSelectedIndex();
		// A negative selected index yields null instead of a model lookup.
		return selectionIndex >= 0 ? model.getValue(selectionIndex) : null;
	}

	static EpnsListener modelOf(ListContainer container) {
		return container.model;
	}

	static EpnsListener rendererOf(ListContainer container) {
		return container.renderer;
	}

	static ListenerList listenersOf(ListContainer container) {
		return container.listeners;
	}

	static void syncChildrenOf(ListContainer container) {
		container.syncChildren();
	}
}
