/*
 * Operations the search screen calls on its presenter: hot and history lists, keyword suggestions,
 * starting searches, click and exposure reports, and saving the history on release.
 */
package app.presenter;

import ui.BasePresenter;

public interface SearchPresenter extends BasePresenter {
    void loadHotSearch();//获取热门搜索
    void handleMenuAction(int menu);//处理菜单动作
    void loadKeyPrompt(String keyword);//加载搜索关键词提示
    void reportBookExposure(String bookId, int index);//上报搜索书籍曝光率
    void onSearch(String keyword, String source);//开始搜索
    void release();//保存历史记录，释放资源
    void reportBookClick(String bookId, int index);//上报书点击量
    void searchFromHistory(String keyword, String source);//从历史记录中搜索
    void clearHistory();//清除历史记录
    String getSource();
    String getKeyword();
}
