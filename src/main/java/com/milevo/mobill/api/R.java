package com.milevo.mobill.api;

public final class R {
	
    private R() {
    	
    }
    
    public static final class layout {
        public static final int com_pridalio_iap_main = 0x7f080005;
        
        private layout() {
        	
        }
    }
    
    public static final class id {
        public static final int com_pridalio_iap_main_progress_bar = 0x7f060012;
        
        private id() {
        	
        }
    }
    
    public static final class string {
        public static final int com_pridalio_iap_confirm_purchase = 0x7f0b0005;
        public static final int com_pridalio_iap_notify_purchase_complete = 0x7f0b000f;
        public static final int com_pridalio_iap_title_dialog_purchase = 0x7f0b0010;
        public static final int com_pridalio_iap_error_server_failed = 0x7f0b000a;
        public static final int com_pridalio_iap_error_server_unknown = 0x7f0b000b;
        public static final int com_pridalio_iap_btn_yes = 0x7f0b0004;
        public static final int com_pridalio_iap_btn_cancel = 0x7f0b0001;
        public static final int com_pridalio_iap_btn_confirm = 0x7f0b0002;
        public static final int com_pridalio_iap_btn_no = 0x7f0b0003;
        public static final int com_pridalio_iap_error_authorization = 0x7f0b0006;
        public static final int com_pridalio_iap_error_inapp_failed = 0x7f0b0007;
        public static final int com_pridalio_iap_error_inapp_initilized_error = 0x7f0b0008;
        public static final int com_pridalio_iap_error_unsupported_market = 0x7f0b000d;
        public static final int com_pridalio_iap_error_unsupported_device = 0x7f0b000c;
        public static final int com_pridalio_iap_error_network_timeout = 0x7f0b0009;
        public static final int com_pridalio_iap_error_user_cancel = 0x7f0b000e;
        
        private string() {
        	
        }
    }
}
