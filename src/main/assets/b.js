// Hides the feed posts that contain one of the blocked keywords. HomeFragment puts the lowercased
// keywords in place of the quoted placeholder as a JS array.
(function () {
    var keywords = '%var1%';
    var posts = document.querySelectorAll('article, [data-sigil*="story-div"]');
    for (var i = 0; i < posts.length; i++) {
        var text = (posts[i].textContent || '').toLowerCase();
        for (var k = 0; k < keywords.length; k++) {
            if (keywords[k] && text.indexOf(keywords[k]) !== -1) {
                posts[i].style.display = 'none';
                break;
            }
        }
    }
})();
