(function () {
    if (sessionStorage.getItem('maki_plus_later') || document.getElementById('maki_plus')) return;
    var card = document.createElement('div');
    card.id = 'maki_plus';
    card.className = 'maki_card';
    card.innerHTML = '<h3>$PlusTitle</h3><p>$PlusDescription</p>';
    var open = document.createElement('button');
    open.textContent = '$PlusOpen';
    open.onclick = function () { Downloader.showMakiPlus(); };
    var later = document.createElement('button');
    later.textContent = '$PlusLater';
    later.onclick = function () {
        sessionStorage.setItem('maki_plus_later', '1');
        card.parentNode.removeChild(card);
    };
    card.appendChild(open);
    card.appendChild(later);
    var root = document.getElementById('root') || document.body;
    root.insertBefore(card, root.firstChild);
})();
