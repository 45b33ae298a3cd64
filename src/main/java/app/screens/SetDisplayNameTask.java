package app.screens;

final class SetDisplayNameTask implements Runnable {
    private final String name;
    private final AddContactScreen owner;

    SetDisplayNameTask(final AddContactScreen owner, final String name) {
        this.owner = owner;
        this.name = name;
    }

    @Override
    public final void run() {
        this.owner.showError(this.name);
    }
}
