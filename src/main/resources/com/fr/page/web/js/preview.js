/* The print preview: shows every page of each of the session's reports, one below the other. */
(function () {
    var L = FR_LOADING;
    var container = document.getElementById('content-container');
    function load(reportIndex, pn) {
        var xhr = new XMLHttpRequest();
        xhr.open('GET', L.servletURL + '?op=fr_page&cmd=page_content&reportIndex=' + reportIndex + '&pn=' + pn
            + '&sessionID=' + encodeURIComponent(L.sessionID));
        xhr.onload = function () {
            if (xhr.status === 200) {
                var r = JSON.parse(xhr.responseText);
                var page = document.createElement('div');
                page.className = 'preview-page';
                page.innerHTML = r.html;
                container.appendChild(page);
                if (pn < r.reportTotalPage) {
                    load(reportIndex, pn + 1);
                } else if (reportIndex + 1 < ((L.config && L.config.reportCount) || 1)) {
                    load(reportIndex + 1, 1);
                }
            }
        };
        xhr.send();
    }
    load(0, 1);
})();
