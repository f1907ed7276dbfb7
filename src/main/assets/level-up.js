// What the level-up popup's result pages share: the bridge's JSON shown as a table of
// [label, key] rows; a key may name a member of a member ("afterSubject.layerLevel").
function showRows(json, rows) {
  var data = JSON.parse(json || 'null') || {};
  rows.forEach(function (row) {
    var value = row[1].split('.').reduce(function (o, k) { return o == null ? o : o[k]; }, data);
    if (value == null) return;
    var tr = document.createElement('tr');
    tr.innerHTML = '<td>' + row[0] + '</td><td>' + value + '</td>';
    document.getElementById('rows').appendChild(tr);
  });
}
