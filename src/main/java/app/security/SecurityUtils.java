package app.security; public class SecurityUtils {}
