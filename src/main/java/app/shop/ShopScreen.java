package app.shop;

import app.bytes.ByteCodec;
import app.core.ColorPalette;
import app.core.GlobalContext;
import app.core.StringIds;
import app.economy.SessionInfo;
import app.graphics.Color;
import app.layout.LayoutPanel;
import app.screen.AdRequestHelper;
import app.screen.TitledInputScreen;
import app.settings.GameSettings;
import ui.widgets.StyledLabel;

/**
 * The account screen of the game server: the stored user name and the connection state, in the
 * colour the connection manager gives for it.
 */
public class ShopScreen extends TitledInputScreen {
    private final StyledLabel userLabel;
    private final StyledLabel statusLabel;

    public ShopScreen(GameSettings settings) {
        super("ShopScreen", null);
        setTitleSize(StringIds.userTabText);
        LayoutPanel content = new LayoutPanel(this, true);
        content.setBackgroundColor(ColorPalette.colorWhite);
        userLabel = new StyledLabel(this);
        userLabel.setAutoFit(true);
        statusLabel = new StyledLabel(this);
        statusLabel.setAutoFit(true);
        content.addChild(userLabel, 60, 2);
        content.addChild(statusLabel, 40, 2);
        setContent(content);
    }

    /** State 3 is logged in, 1 a refused login; any other state is not connected. */
    public void updateStatus(int state, Color color) {
        statusLabel.setBackgroundColor(color);
        statusLabel.setText(state == 3 ? "" : GlobalContext.platform.getString(state == 1 ? StringIds.invalidLoginError : StringIds.noConnection));
    }

    public void setLoginInfo(SessionInfo user) {
        userLabel.setText(user.checksum1 == null ? GlobalContext.platform.getString(StringIds.noUserMessage) : ByteCodec.decode(user.checksum1));
    }

    public void showMessage(String message) {
        AdRequestHelper.instance.showNotice(message);
    }
}
