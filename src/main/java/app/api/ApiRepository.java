package app.api; public class ApiRepository {}
