// Stand-in for the host's Event: only what the mod uses.
package net.minecraftforge.eventbus.api;

public class Event {
    private boolean canceled;

    /** Cancellable event types override this to return true. */
    public boolean isCancelable() {
        return false;
    }

    public boolean isCanceled() {
        return canceled;
    }

    /**
     * Unlike Forge, which throws here when isCancelable is false, this stub always sets the flag.
     */
    public void setCanceled(boolean cancel) {
        canceled = cancel;
    }
}
