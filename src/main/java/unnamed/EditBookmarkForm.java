/*
 * Builds and shows a form for creating or editing one bookmark, with title and URL fields and
 * OK/Back commands, and handles those commands. The constructor registers itself as the static
 * current form, loads the stored bookmark list for duplicate checks and displays itself at once.
 * On OK with both fields filled, the bookmark is added or updated through StorageFacade, or an
 * alert dialog is raised when another stored bookmark has the same title. Both commands end by
 * showing the canvas again.
 */
package unnamed;

import com.prirono.frame.BaseCanvas;
import com.prirono.frame.Screen;
import com.prirono.frame.qjyMainMIDlet;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

public final class EditBookmarkForm extends Form implements
		CommandListener {

	// 书签<bookmark>
	public ElementInfo bookmark = null;
	
	// 界面变量
	public static EditBookmarkForm current = null;
	private Screen previous = null;
	private TextField titleField = null;
	private TextField urlField = null;
	private Command okCommand = null;
	private Command backCommand = null;
	private Vector bookmarks = null;
	/**
	 * Record id of the stored bookmark whose title matched; set only when hasDuplicateName returns
	 * true.
	 */
	private int existingIndex;

	// 构造
	public EditBookmarkForm(ElementInfo bookmark, Screen previous) {
		// 设置标题
		super("");
		if (Settings.language == 0) {
			setTitle("编辑书签");
		} else {
			setTitle("Edit bookmark");
		}
		this.previous = previous;
		current = this;
		
		// 初始化数据
		String title = "";
		String url = "";
		if (bookmark != null) {
			this.bookmark = bookmark;
			title = bookmark.getText();
			url = bookmark.getUrl();
		}
		
		// 构建控件
		String titleLabel = "标题 : ";
		String urlLabel = "网址 : ";
		String okLabel = "确定";
		String backLabel = "返回";
		if (Settings.language != 0) {
			titleLabel = "Title : ";
			urlLabel = "URL : ";
			okLabel = "Ok";
			backLabel = "Back";
		}
		// 标题、网址输入框, 确定、返回按钮
		titleField = new TextField(titleLabel, title, 100, TextField.ANY);
		urlField = new TextField(urlLabel, url, 500, TextField.ANY);
		okCommand = new Command(okLabel, Command.SCREEN, 1);
		backCommand = new Command(backLabel, Command.CANCEL, 1);
		
		// 添加控件
		this.append(titleField);
		this.append(urlField);
		this.addCommand(okCommand);
		this.addCommand(backCommand);

		// 书签列表
		StorageFacade.getInstance();
		bookmarks = StorageFacade.loadBookmarks(AppStorage.BOOKMARK_STORE);

		// 显示窗口
		this.setCommandListener(this);
		qjyMainMIDlet.instance.showDisplayable(this);
	}

	public final void commandAction(Command c, Displayable s) {
		// An empty title or URL skips all saving, but the list reload and return to the canvas
		// below still run.
		if (c == okCommand) {
			if (!(urlField.getString().equals("") || titleField.getString()
					.equals(""))) {
				// 是否新建书签
				boolean bNewBookmark = false;
				if (bookmark == null) {
					bNewBookmark = true;
					bookmark = new ElementInfo();
				}
				bookmark.setUrl(urlField.getString());
				bookmark.setText(titleField.getString());

				// 新建书签，或更新、重命名书签
				if (bNewBookmark || bookmark.getRecordId() == 0) {
					if (bookmarks != null) {
						if (hasDuplicateName()) {
							bookmark.setRecordId(existingIndex);
							AlertDialog alertDialog = new AlertDialog(
									4,
									BaseCanvas.instance.getCurrentScreen());
							String message = "书签名已存在，是否覆盖原书签？";
							if (Settings.language != 0) {
								message = "Bookmark is existed, do you want to cover it with this ?";
							}
							alertDialog.setMessage(message);
							BaseCanvas.instance.onScreenChanged(alertDialog);
						} else {
							BaseCanvas.instance
									.setCurrentScreen(this.previous);
							StorageFacade.getInstance();
							StorageFacade.addBookmark(bookmark);
						}
					} else {
						StorageFacade.getInstance();
						StorageFacade.addBookmark(bookmark);
					}
				} else {
					// An existing bookmark being renamed to a title another record uses gets alert
					// 5 and is not saved.
					if (hasDuplicateName()) {
						AlertDialog alertDialog = new AlertDialog(
								5, BaseCanvas.instance
										.getCurrentScreen());
						String message = "书签名已存在，请重新命名!";
						if (Settings.language != 0) {
							message = "Bookmark is existed, please rename!";
						}
						alertDialog.setMessage(message);
						BaseCanvas.instance.onScreenChanged(alertDialog);
					} else {
						BaseCanvas.instance.setCurrentScreen(this.previous);
						StorageFacade.getInstance();
						StorageFacade.updateBookmark(bookmark);
					}
				}
			}

			// 更新书签列表
			if (BaseCanvas.instance.getCurrentScreen() instanceof BookmarkListScreen) {
				((BookmarkListScreen) BaseCanvas.instance.getCurrentScreen())
						.reload();
			}
			qjyMainMIDlet.instance.showDisplayable(BaseCanvas.instance);
		} else if (c == backCommand) {
			BaseCanvas.instance.setCurrentScreen(this.previous);
			qjyMainMIDlet.instance.showDisplayable(BaseCanvas.instance);
		}
	}

	// 检测是否存在重名书签
	private boolean hasDuplicateName() {
		boolean bDuplicateName = false;
		if (bookmarks != null) {
			int len = bookmarks.size();
			for (int i = 0; i < len; i++) {
				ElementInfo tempInfo = (ElementInfo) bookmarks.elementAt(i);
				// Only the stored title is trimmed, so a stored "News " matches an edited "News",
				// but an edited "News " does not match a stored "News". The record-id test keeps a
				// bookmark from matching itself.
				if (tempInfo.getText().trim().equals(bookmark.getText())
						&& tempInfo.getRecordId() != bookmark.getRecordId()) {
					bDuplicateName = true;
					existingIndex = tempInfo.getRecordId();
					break;
				}
			}
		}
		return bDuplicateName;
	}
}
