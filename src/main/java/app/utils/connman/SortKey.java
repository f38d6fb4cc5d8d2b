package app.utils.connman;

/**
 * Sort key.
 */
enum SortKey {
        
        /**
         * connection name sort key.
         */
        NAME,
        
        /**
         * server name/type sort key.
         */
        SERVER,
        
        /**
         * security sort key.
         */
        SECURITY,
        
        /**
         * last accessed sort key.
         */
        LAST_ACCESSED,
        
        /**
         * Quick Connect Keyboard Shortcut sort key.
         */
        QUICK_CONNECT_SHORTCUT;
    }
