package app.presenter;

/**
 * Opens the recharge, level and recharge record pages and refreshes the user's price info.
 */
public interface ShelfManagePresenter {
    void openRecharge();

    void openLevel();

    void openRechargeRecord();

    void refreshUserInfo();
}
