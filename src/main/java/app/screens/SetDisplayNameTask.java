package app.screens;

final class SetDisplayNameTask implements Runnable {
    private final String name;
    private final XmsRegistrationScreen owner;

    SetDisplayNameTask(final XmsRegistrationScreen owner, final String name) {
        this.owner = owner;
        this.name = name;
    }

    @Override
    public final void run() {
        this.owner.showErrorAlert(this.name);
    }
}
