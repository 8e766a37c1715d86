package io.presage.utils;

/** Ogury (Presage) stand-in: what an ad request reports to. */
public interface IADHandler {
    void onAdNotFound();

    void onAdFound();

    void onAdClosed();
}
