// Marks all notifications as read: follows the page's own "mark all as read" control when there is
// one, and drops the unread markings from the listed notifications.
(function () {
    var control = document.querySelector('a[href*="mark_all_read"], a[href*="markallread"], [data-sigil*="mark-all-read"]');
    if (control) {
        control.click();
    }
    var unread = document.querySelectorAll('[data-sigil*="unread"], .unread');
    for (var i = 0; i < unread.length; i++) {
        unread[i].classList.remove('unread');
    }
})();
