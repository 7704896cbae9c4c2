package app.presenter;

import android.content.Intent;

/**
 * The personal centre's actions, one for each of its rows and results.
 */
public interface PersonCenterContract {

    void showAvatarDialog();

    /**
     * Takes the same three values as Activity.onActivityResult; data may be null.
     */
    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onLoginClick(String type);

    void onRegisterClick();

    void onAccountSafeClick();

    void onBookShelfClick();

    void onSettingClick();

    void onHelpClick();

    void onCallService();

    void onLevelClick();
}
