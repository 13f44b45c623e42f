// Marks the feed posts that contain one of the highlighted keywords: a border in the accent colour
// (%var2%) and a label (%var3%) above the post. HomeFragment fills the three placeholders.
(function () {
    var keywords = '%var1%';
    var posts = document.querySelectorAll('article, [data-sigil*="story-div"]');
    for (var i = 0; i < posts.length; i++) {
        var post = posts[i];
        if (post.getAttribute('data-maki-highlight')) continue;
        var text = (post.textContent || '').toLowerCase();
        for (var k = 0; k < keywords.length; k++) {
            if (keywords[k] && text.indexOf(String(keywords[k]).toLowerCase()) !== -1) {
                post.setAttribute('data-maki-highlight', '1');
                post.style.border = '2px solid %var2%';
                var label = document.createElement('div');
                label.textContent = '%var3%';
                label.style.color = '%var2%';
                label.style.fontWeight = 'bold';
                label.style.padding = '4px 8px';
                post.insertBefore(label, post.firstChild);
                break;
            }
        }
    }
})();
