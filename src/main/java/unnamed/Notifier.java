package unnamed;

/**
 * Made when an enter-forward go rule is stored (ConfigRecord.updateRule). The go itself is sent
 * by CookieStore.handleNavigation once the page has loaded or its card is entered, from the rule
 * kept in the page's removed list, so nothing more is done here.
 */
final class Notifier {
	Notifier() {
	}
}
