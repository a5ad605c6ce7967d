package app.billing;

/** Told when the licence state may have changed. */
public interface LicenseListener {
    void onLicenseChanged();
}
