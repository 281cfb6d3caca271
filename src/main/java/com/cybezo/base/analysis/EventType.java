/*
 * Names of user actions sent to the statistics SDK. CustomsEvent sends each constant's exact name
 * as the event id, so renaming a constant or changing its case changes the reported id. Reordering
 * the constants does not change the ids. The grouping comments only group the constants for
 * readers.
 */
package com.cybezo.base.analysis;

/**
 * The user actions reported to the statistics SDK through AnalysisManager.trackEvent.
 */
public enum EventType {
    // pages opened from messages and entries
    GotoPage_CommentMessage,
    GotoPage_ReviewMessage,
    GotoPage_ShareMessage,
    GotoPage_CollectionMessage,
    GotoPage_CollabComponment,
    Manage_My_Review,
    Manage_My_Share,

    // main page
    Click_Main_Search,
    Click_MessageList_Filter,
    Click_FolderMain_Department_Root,
    Click_FolderMain_Department_Mine,
    Click_FolderMain_OfflineFolder,
    Click_FolderMain_TrashFolder,
    /**
     * The lowercase names are sent exactly as written, so they stay separate ids from any
     * capitalised spelling.
     */
    click_fullspace_folder,
    click_network_folder,
    Click_FileMore_Share,
    Click_Bkmk_On_PerSpace,
    Click_Bkmk_Off_PerSpace,
    Click_Bkmk_On_CorSpace,
    Click_Bkmk_Off_CorSpace,

    // the (+) menu
    LittlePlus_create_newfolder,
    LittlePlus_upload_photo,
    LittlePlus_take_photo,
    LittlePlus_create_yiqixie_doc,
    LittlePlus_create_yiqixie_xls,
    LittlePlus_upload_other_file,
    LittlePlus_document_scan,

    // requests sent
    Send_FILE_Search,
    Send_Request_mark,
    Send_Request_unMark,
    Send_Request_Send_Review,
    Send_Request_ShareColleagues,
    Send_Request_ShareWX,
    Send_Request_ShareSms,
    Send_Request_ShareQQ,
    Send_Request_ShareEmail,
    Send_Request_ShareDingDing,
    Send_Request_ShareCopyurl,
    /**
     * SendRequest_ without the inner underscore is its own prefix, so these ids differ from the
     * Send_Request_ group above.
     */
    SendRequest_create_newfolder,
    SendRequest_create_yiqixie_doc,
    SendRequest_create_yiqixie_xls,
    SendRequest_upload_photo,
    SendRequest_upload_document,
    SendRequest_newVersion_upload_photo,
    SendRequest_newVersion_upload_document,

    // previews
    Enter_Info_PreviewImage,
    Enter_Info_PreviewVideo,
    Enter_Info_PreviewYiqixie,
    Enter_Info_PreviewPdf,
    Print_preview_click,

    // document scan
    Document_scan_pdf_create_success,
    Document_scan_upload_file_success,
    Document_scan_upload_new_version_success
}
