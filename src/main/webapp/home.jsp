<html>
<head><title>Home</title></head>
<body>
<h1>Hello, ${name}</h1>
<p>${Message}</p>
</body>
</html>
