package unnamed;

import com.prirono.frame.Screen;

/**
 * One entry of a window's back/forward history: the page, or once the page is released (null),
 * the request that fetches it again.
 */
public final class Transition {
    private Screen screen = null;
    private RequestBuilder request = null;

    public final void init(ItemScreen page) {
        screen = page;
        request = page.getRequest();
    }

    public final Screen getScreen() {
        return screen;
    }

    public final void setScreen(Screen screen) {
        this.screen = screen;
    }

    public final RequestBuilder getRequest() {
        return request;
    }

    public final void setRequest(RequestBuilder request) {
        this.request = request;
    }
}
