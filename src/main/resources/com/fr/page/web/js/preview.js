/* The print preview: shows every page of the session's first report, one below the other. */
(function () {
    var L = FR_LOADING;
    var container = document.getElementById('content-container');
    function load(pn) {
        var xhr = new XMLHttpRequest();
        xhr.open('GET', L.servletURL + '?op=fr_page&cmd=page_content&reportIndex=0&pn=' + pn
            + '&sessionID=' + encodeURIComponent(L.sessionID));
        xhr.onload = function () {
            if (xhr.status === 200) {
                var r = JSON.parse(xhr.responseText);
                var page = document.createElement('div');
                page.className = 'preview-page';
                page.innerHTML = r.html;
                container.appendChild(page);
                if (pn < r.reportTotalPage) {
                    load(pn + 1);
                }
            }
        };
        xhr.send();
    }
    load(1);
})();
