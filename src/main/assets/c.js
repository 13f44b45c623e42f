// Chat head conversations (HoverView): links that leave the messages pages open in the in-app
// browser through the head's bridge "Downloader"; messages links stay in the head. Once per page.
(function () {
  if (window.makiHeadClicks) return;
  window.makiHeadClicks = true;
  document.addEventListener('click', function (event) {
    var link = event.target.closest ? event.target.closest('a[href]') : null;
    if (!link || !window.Downloader || typeof Downloader.showActivity !== 'function') return;
    var href = link.href;
    if (href.indexOf('http') === 0 && href.indexOf('/messages') === -1) {
      event.preventDefault();
      Downloader.showActivity(href);
    }
  }, true);
})();
