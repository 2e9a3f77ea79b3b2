/*
 * Keeps one shared connection to the game server and the identity of the user on it. init creates
 * the instance once; the constructor picks a host list and hands it to the SaveStore, which
 * carries all outgoing messages. On connect, stored credentials are sent as a login, or a hello
 * request is sent when there are none. onMessage then handles the identification reply: it saves
 * new credentials, moves to the identified state, may resend a stored purchase and notifies
 * listeners. The state is shared with the shop screen, which is refreshed only while it is the
 * current screen.
 */
package app.economy;

import app.bytes.ByteCodec;
import app.catalog.AppInfo;
import app.catalog.GameCatalog;
import app.core.ColorPalette;
import app.core.GlobalContext;
import app.core.StringIds;
import app.graphics.Color;
import app.iap.message.EcommerceMessage;
import app.iap.message.UserIdentificationMessage;
import app.protocol.MessageHandler;
import app.protocol.MessageType;
import app.protocol.ServerMessage;
import app.screen.AdRequestHelper;
import app.screen.BaseScreen;
import app.settings.GameSettings;
import app.settings.Transaction;
import app.shop.ShopScreen;
import java.util.ArrayList;

public class ConnectionManager implements MessageHandler {
    /**
     * 1 is a rejected login, 2 not identified (disconnected or waiting) and 3 identified;
     * getStatusIcon maps these to orange, red and green.
     */
    private int state = 2;
    private GameSettings store;
    /**
     * Holds the credentials (checksum1 and checksum2, sent as user name and password) plus the
     * user id and supporter type assigned by the server.
     */
    private SessionInfo pending = new SessionInfo();
    private ArrayList<ConnectionListener> listeners = new ArrayList<>();
    /**
     * Host and port pairs, read two at a time into servers.
     */
    private String[] primaryHosts = new String[]{"apps.example", "9090"};
    private String[] debugHosts = new String[]{"apps.example", "9091"};
    private String[] devHosts = new String[]{"apps.example", "9091"};
    private ArrayList<LabeledValue> servers = new ArrayList<>();
    private SaveStore callback;
    private static ConnectionManager instance;
    private ShopScreen view;

    private ConnectionManager(GameSettings gameSettings, SaveStore eventJournal) {
        this.store = gameSettings;
        this.callback = eventJournal;
        pending.checksum1 = gameSettings.getExtraChecksums1();
        pending.checksum2 = gameSettings.getExtraChecksums2();
        view = new ShopScreen(gameSettings);
        String staffAccount = pending.checksum1;
        boolean isStaffAcc = false;
        // The stored user name is decoded first; only a decoded value starting with the fixed
        // prefix selects the dev hosts.
        if (staffAccount != null) {
            staffAccount = ByteCodec.decode(staffAccount);
        }
        if (staffAccount != null && staffAccount.startsWith("hadev")) {
            isStaffAcc = true;
        }
        // server list depends on the account and the build
        String prim[];
        // Otherwise an initialized catalog selects the debug list, and any other build gets the
        // primary list.
        if (isStaffAcc) {
            prim = devHosts;
        } else if (GameCatalog.isInitialized) {
            prim = debugHosts;
        } else {
            prim = primaryHosts;
        }
        for (int i = 0; i < prim.length; i += 2) {
            servers.add(new LabeledValue(prim[i], prim[i + 1]));
        }
        eventJournal.setServers(servers);
    }

    /**
     * Later calls are ignored, so the first store and journal stay in use; getInstance returns
     * null until this runs.
     */
    public static void init(GameSettings gameSettings, SaveStore eventJournal) {
        if (instance != null) {
            return;
        }
        instance = new ConnectionManager(gameSettings, eventJournal);
    }

    public static ConnectionManager getInstance() {
        return instance;
    }

    private void notifyStatus() {
        for (ConnectionListener connectionListener : listeners) {
            connectionListener.onStatusChanged(state);
        }
    }

    private void notifyData() {
        for (ConnectionListener connectionListener : listeners) {
            connectionListener.onUserUpdated(pending);
        }
    }

    @Override
    public void onConnect() {
        // Each new connection starts unidentified until the server answers.
        state = 2;
        BaseScreen current = AdRequestHelper.instance.getCurrentScreen();
        if (current == view) {
            view.updateStatus(state, getStatusIcon());
        }
        notifyStatus();
        // Both stored credentials are needed to log in; otherwise a hello request is sent instead.
        if (pending.checksum1 != null && pending.checksum2 != null) {
            sendLogin();
        } else {
            sendHello();
        }
    }

    @Override
    public void onDisconnect() {
        state = 2;
        BaseScreen baseScreen = AdRequestHelper.instance.getCurrentScreen();
        if (baseScreen == view) {
            view.setLoginInfo(pending);
            view.updateStatus(state, getStatusIcon());
        }
        notifyStatus();
    }

    @Override
    public void onMessage(ServerMessage serverMessage) {
        boolean loadTransactions = false;
        // Only user identification messages are handled; other message types are ignored.
        if (serverMessage.getMessageType() == MessageType.USER_IDENTIFICATION) {
            UserIdentificationMessage userIdentificationMessage = (UserIdentificationMessage) serverMessage;
            if (userIdentificationMessage.getErrorCode() != 0) {
                // For actions 3 and 4 the error is shown on the shop screen. A rejected login
                // (action 1 with error 1 or 2) drops to state 1 and falls back to a hello request;
                // other errors for actions 1 and 2 change nothing.
                if (userIdentificationMessage.getAction() != 4 && userIdentificationMessage.getAction() != 3) {
                    if (userIdentificationMessage.getAction() == 1 && (userIdentificationMessage.getErrorCode() == 1 || userIdentificationMessage.getErrorCode() == 2)) {
                        state = 1;
                        notifyStatus();
                        BaseScreen baseScreen = AdRequestHelper.instance.getCurrentScreen();
                        if (baseScreen == view) {
                            view.updateStatus(state, getStatusIcon());
                        }
                        sendHello();
                    }
                } else {
                    switch (userIdentificationMessage.getErrorCode()) {
                        case 1:
                        case 2:
                            view.showMessage(GlobalContext.platform.getString(StringIds.invalidLoginError));
                            break;
                        case 3:
                            view.showMessage(GlobalContext.platform.getString(StringIds.userExistsError));
                            break;
                        case 7:
                            view.showMessage(GlobalContext.platform.getString(StringIds.invalidLoginError));
                            break;
                        default:
                            view.showMessage(GlobalContext.platform.getString(StringIds.loginFailedError));
                            break;
                    }
                }
            } else {
                pending.userId = userIdentificationMessage.getUserId();
                pending.supporterType = userIdentificationMessage.getSupporterType();
                state = 3;
                BaseScreen baseScreen = AdRequestHelper.instance.getCurrentScreen();
                if (baseScreen == view) {
                    view.updateStatus(state, getStatusIcon());
                }
                switch (userIdentificationMessage.getAction()) {
                    case 1:
                        // Returned credentials are saved only when they differ from the ones held.
                        if (!pending.checksum1.equals(userIdentificationMessage.getUserName()) || !pending.checksum2.equals(userIdentificationMessage.getPassword())) {
                            pending.checksum1 = userIdentificationMessage.getUserName();
                            pending.checksum2 = userIdentificationMessage.getPassword();
                            store.saveExtraChecksums(pending.checksum1, pending.checksum2);
                        }
                        // A supporter in the paid edition has the stored supporter purchase sent
                        // again below.
                        loadTransactions = !GameCatalog.isFreeEdition && pending.supporterType == 1;
                        baseScreen = AdRequestHelper.instance.getCurrentScreen();
                        if (baseScreen == view) {
                            view.setLoginInfo(pending);
                        }
                        // The server's tracking level replaces the local tier when they differ.
                        if (userIdentificationMessage.getTrackingLevel() != TierConfig.tier) {
                            TierConfig.switchTier(store, userIdentificationMessage.getTrackingLevel());
                        }
                        break;
                    // No break: action 2 also stores credentials like actions 3 and 4, after
                    // choosing whether to load transactions in the free edition.
                    case 2:
                        loadTransactions = GameCatalog.isFreeEdition;
                    case 3:
                    case 4:
                        pending.checksum1 = userIdentificationMessage.getUserName();
                        pending.checksum2 = userIdentificationMessage.getPassword();
                        store.saveExtraChecksums(pending.checksum1, pending.checksum2);
                        view.setLoginInfo(pending);
                        break;
                }
                // Action 4 resets the wallet with its flag set and pauses analytics; other actions
                // reset it without the flag and unpause analytics.
                CurrencyWallet is = CurrencyWallet.getInstance();
                if (is != null) {
                    is.reset(userIdentificationMessage.getAction() == 4);
                }
                AnalyticsTracker.getInstance().setPaused(userIdentificationMessage.getAction() == 4);
                if (loadTransactions) {
                    // Builds an ecommerce message of type 3 from the stored transaction and the
                    // current wallet balance.
                    Transaction transactionRecord = store.loadTransaction(GlobalContext.platform.getSettings().getSupporterPackage());
                    if (transactionRecord != null) {
                        int n = getInstance().getUserId();
                        EcommerceMessage ecommerceMessage = new EcommerceMessage(n, 3, 0, transactionRecord.reason);
                        ecommerceMessage.setBalance(CurrencyWallet.getInstance().getBalance());
                        ecommerceMessage.setIapProductId(transactionRecord.key);
                        ecommerceMessage.setTransactionId(transactionRecord.transactionId);
                        ecommerceMessage.setPrice(transactionRecord.pricePaid);
                        ecommerceMessage.setPurchaseTimestamp(transactionRecord.purchaseTime);
                        callback.send(ecommerceMessage);
                    }
                }
                // Flushed after every successful identification, whether or not a purchase was
                // queued.
                callback.flush();
                if (userIdentificationMessage.getErrorCode() == 0) {
                    if (GameCatalog.isFreeEdition) {
                        // The free edition also stores the user id in the platform preferences.
                        GlobalContext.platform.getPreferences().setUserId("user_id", Integer.toString(pending.userId));
                    }
                }
                notifyStatus();
                notifyData();
            }
        }
    }

    public void addListener(ConnectionListener connectionListener) {
        listeners.add(connectionListener);
    }

    /**
     * Asks the store to connect to the game server, after n ms (-1: at once), and reloads the
     * credentials to log in with.
     */
    public void reportStatus(int n) {
        callback.recordStatus(n);
        pending.checksum1 = store.getExtraChecksums1();
        pending.checksum2 = store.getExtraChecksums2();
    }

    /**
     * Hello request (type 2) that names the app, version, language and country and carries no
     * credentials.
     */
    public void sendHello() {
        AppInfo info = GameCatalog.getSelectedApp();
        UserIdentificationMessage message = new UserIdentificationMessage(2);
        message.setTrackingLevel(TierConfig.tier);
        message.setAppId(Integer.toString(info.categoryId));
        message.setVersion(info.version);
        message.setLanguage(GameCatalog.defaultLocale);
        message.setCountry(GameCatalog.currentLanguage);
        message.setAccessTier(1);
        callback.send(message);
    }

    /**
     * Shows the shop screen with the current login data and status, with baseScreen as its parent.
     */
    public void connect(BaseScreen baseScreen) {
        view.setParentScreen(baseScreen);
        view.setLoginInfo(pending);
        view.updateStatus(state, getStatusIcon());
        AdRequestHelper.instance.switchScreen(view);
    }

    /**
     * Login request (type 1) carrying the credentials held in pending.
     */
    public void sendLogin() {
        AppInfo info = GameCatalog.getSelectedApp();
        UserIdentificationMessage message = new UserIdentificationMessage(1);
        message.setAppId(Integer.toString(info.categoryId));
        message.setVersion(info.version);
        message.setTrackingLevel(TierConfig.tier);
        message.setUserName(pending.checksum1);
        message.setPassword(pending.checksum2);
        message.setAccessTier(1);
        callback.send(message);
    }

    /**
     * True while the server is reached but the user is not identified yet.
     */
    public boolean isConnecting() {
        return state == 2 && callback.isConnected();
    }

    public int getState() {
        return state;
    }

    /**
     * Any state outside 1 to 3 shows yellow.
     */
    public Color getStatusIcon() {
        switch (state) {
            case 1:
                return ColorPalette.colorOrange;
            case 3:
                return ColorPalette.colorLightGreen;
            case 2:
                return ColorPalette.colorRed;
        }
        return ColorPalette.colorYellow;
    }

    public SessionInfo getUser() {
        return pending;
    }

    public int getUserId() {
        return pending.userId;
    }

    /**
     * Returns false when a user id is known. Otherwise it shows a notice, asking the user to log
     * in in state 1 and to connect in other states, and returns true.
     */
    public boolean requireUser() {
        if (pending.userId != 0) {
            return false;
        }
        if (state == 1) {
            AdRequestHelper.instance.showNoticeById(StringIds.loginRequiredMessage);
        } else {
            AdRequestHelper.instance.showNoticeById(StringIds.connectionRequiredMessage);
        }
        return true;
    }

    public void send(CrosswordReport report) {
        callback.send(report);
    }

    public interface ConnectionListener {
        void onStatusChanged(int n);

        void onUserUpdated(SessionInfo sessionInfo);
    }
}
