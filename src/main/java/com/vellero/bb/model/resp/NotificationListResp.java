/*
 * Holds a list of notifications and the unread count under notify; PageNotification is non-static,
 * so it needs an outer instance to exist.
 */
package com.vellero.bb.model.resp;

import com.vellero.bb.model.AuthModel;
import com.vellero.bb.model.Notification;

import java.util.List;

public class NotificationListResp extends AuthModel {

    public PageNotification notify;

    public class PageNotification {
        public List<Notification> list;
        /**
         * 未读通知数量
         */
        public int notification_unread;
    }
}
