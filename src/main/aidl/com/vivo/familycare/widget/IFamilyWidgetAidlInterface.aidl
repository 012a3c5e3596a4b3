// The binder interface of service.WidgetDataService, through which the widget's views, running in the
// launcher's process, reach the app (util.ServiceUtils binds it).
package com.vivo.familycare.widget;

interface IFamilyWidgetAidlInterface {
    void widgetOnActive();
    boolean networkConnected();
    boolean isWifiConnected();
    void checkAnimResource();
    void getSpecificResourceInfo(String deviceType, int status, String gender, int downLoadStatus, String measurement);
    void downLoadResource(String url, String fileName, String savePath, String gender, int index, String deviceType, String measurement);
    void reportResourceDownloadDialogExposure(boolean isHealthApp);
    void reportResourceDownloadDialogClick(String clickButton, boolean isHealthApp);
    void reportWidgetDataClick(String status, String widgetFrom);
    void reportWidgetDataExposure(String status, String widgetFrom, boolean isResourceDownLoad);
    void reportWidgetHorizontalSliding(String widgetFrom);
    void setWidgetCurrentItem(int appWidgetId, int currentItem);
    void updateDownloadWhenWifiConnected(boolean isDownloadWhenWifi);
}
