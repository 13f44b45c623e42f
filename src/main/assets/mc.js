// Messenger screens: Facebook links inside messenger.com open through the page bridge, once per page.
(function () {
  if (window.makiMessengerClicks) return;
  window.makiMessengerClicks = true;
  document.addEventListener('click', function (event) {
    var link = event.target.closest ? event.target.closest('a[href*="facebook.com"]') : null;
    if (link && window.Downloader && typeof Downloader.showActivity === 'function') {
      event.preventDefault();
      Downloader.showActivity(link.href);
    }
  }, true);
})();
