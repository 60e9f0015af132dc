/*
 * Declares callbacks for unit and report loading, submitting and several failures. Every method
 * takes a boolean result and an int count, and the seven whose names end in Error also take a
 * String named xml.
 */
package com.nordaza.code.activity.practice.adapter;

public interface UnitSyncCallback {

    void onUnitLoaded(boolean result, int count);

    void onUnitLoadError(boolean result, int count, String xml);

    void onReportLoaded(boolean result, int count);

    void onReportLoadError(boolean result, int count, String xml);

    void onSubmitted(boolean result, int count);

    void onSubmitError(boolean result, int count, String xml);

    void onSyncError(boolean result, int count, String xml);

    void onSaveError(boolean result, int count, String xml);

    void onDeleteError(boolean result, int count, String xml);

    void onExportError(boolean result, int count, String xml);
}
