/* The paged page: shows the session's reports page by page (op=fr_page, cmd=page_content). */
(function () {
    var L = FR_LOADING;
    var container = document.getElementById('content-container');
    function url(query) {
        return L.servletURL + '?' + query + '&sessionID=' + encodeURIComponent(L.sessionID);
    }
    window.contentPane = {
        currentPageIndex: 0,
        reportTotalPage: 0,
        reportIndex: L.singlesheet ? (parseInt(L.reportIndex, 10) || 0) : 0,
        gotoPage: function (pn) {
            var self = this, xhr = new XMLHttpRequest();
            xhr.open('GET', url('op=fr_page&cmd=page_content&reportIndex=' + self.reportIndex + '&pn=' + pn));
            xhr.onload = function () {
                if (xhr.status === 200) {
                    var r = JSON.parse(xhr.responseText);
                    container.innerHTML = r.html;
                    self.currentPageIndex = r.currentPageIndex;
                    self.reportTotalPage = r.reportTotalPage;
                }
            };
            xhr.send();
        },
        gotoFirstPage: function () { this.gotoPage(1); },
        gotoPreviousPage: function () { if (this.currentPageIndex > 1) { this.gotoPage(this.currentPageIndex - 1); } },
        gotoNextPage: function () { if (this.currentPageIndex < this.reportTotalPage) { this.gotoPage(this.currentPageIndex + 1); } },
        gotoLastPage: function () { this.gotoPage(this.reportTotalPage); },
        exportReportToExcel: function (type) { window.location = url('op=export&format=excel&extype=' + type); },
        exportReportToPDF: function () { window.location = url('op=export&format=pdf'); }
    };
    window.contentPane.gotoPage(1);
})();
