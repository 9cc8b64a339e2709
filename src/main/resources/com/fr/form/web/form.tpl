<!DOCTYPE html>
<html>
<head>
<meta http-equiv="Content-Type" content="text/html; charset=UTF-8"/>
<title>${title}</title>
<link rel="stylesheet" type="text/css" href="${servletURL}?op=resource&resource=finereport.css"/>
</head>
<body>
<div id="form-container"></div>
<script type="text/javascript">
/* The form's page: each element case's content from op=fr_form, cmd=form_content, one after another. */
(function () {
    var container = document.getElementById('form-container');
    for (var i = 0; i < ${count}; i++) {
        var div = document.createElement('div');
        container.appendChild(div);
        (function (div, index) {
            var xhr = new XMLHttpRequest();
            xhr.open('GET', '${servletURL}?op=fr_form&cmd=form_content&reportIndex=' + index + '&sessionID=${sessionID}');
            xhr.onload = function () {
                if (xhr.status === 200) {
                    div.innerHTML = xhr.responseText;
                }
            };
            xhr.send();
        })(div, i);
    }
})();
</script>
</body>
</html>
