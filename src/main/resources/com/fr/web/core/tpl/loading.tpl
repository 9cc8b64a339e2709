<!DOCTYPE html>
<html>
<head>
<meta http-equiv="Content-Type" content="text/html; charset=UTF-8"/>
<link rel="stylesheet" type="text/css" href="${servletURL}?op=resource&resource=finereport.css"/>
<script type="text/javascript" src="${servletURL}?op=resource&resource=finereport.js"></script>
<script type="text/javascript" src="${servletURL}?op=resource&resource=i18n.js"></script>
</head>
<body>
<div id="content-container"></div>
<script type="text/javascript">
var FR_LOADING = {
    servletURL: "${servletURL}",
    sessionID: "${sessionID}",
    rtype: "${rtype}",
    sheets: [${sheets}][0],
    param: [${param}][0],
    browserbg: [${browserbg}][0],
    fit: "${__fit__}" === "true",
    singlesheet: "${__singlesheet__}" === "true",
    reportIndex: "${reportIndex}",
    config: [${config}][0]
};
${rtype_js}
</script>
</body>
</html>
