(function () {
    if (localStorage.getItem('maki_helper_closed') || document.getElementById('maki_helper')) return;
    var card = document.createElement('div');
    card.id = 'maki_helper';
    card.className = 'maki_card';
    card.innerHTML = '<h3>$HelperTitle</h3><p>$HelperDescription</p><p><small>$HelperSettings</small></p>';
    var close = document.createElement('button');
    close.textContent = '$HelperClose';
    close.onclick = function () {
        localStorage.setItem('maki_helper_closed', '1');
        card.parentNode.removeChild(card);
    };
    card.appendChild(close);
    var root = document.getElementById('root') || document.body;
    root.insertBefore(card, root.firstChild);
})();
